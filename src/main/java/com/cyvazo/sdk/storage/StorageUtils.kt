package com.cyvazo.sdk.storage

import java.io.File

/**
 * Both helpers read the file system on each call. On a tie in last-modified time, the first file
 * listed wins.
 */
internal object StorageUtils {

    /**
     * The entry of [dir] with the oldest last-modified time; null when [dir] is empty or missing.
     */
    fun findOldestFile(dir: File): File? = dir.listFiles()?.minByOrNull { it.lastModified() }

    /**
     * The bytes free for the app on the volume that holds [dir].
     */
    fun getFreeSpace(dir: File): Long = dir.usableSpace
}
