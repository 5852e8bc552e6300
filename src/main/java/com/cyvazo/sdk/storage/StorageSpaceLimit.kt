package com.cyvazo.sdk.storage

import java.io.File

/**
 * Within the limit while free space is above [thresholdSpace]; below it, only while [dir] holds
 * less than [thresholdChunk].
 */
internal class StorageSpaceLimit(
    private val dir: File,
    private val thresholdSpace: Long,
    private val thresholdChunk: Long
) {

    /**
     * The directory size is looked up only when free space is at or below thresholdSpace. For
     * example, with thresholdSpace 100 MB and 80 MB free, the result depends on the size of dir.
     */
    fun isWithinLimit(freeSpace: Long): Boolean =
        freeSpace > thresholdSpace || DirectorySizeCache.getDirectorySize(dir) < thresholdChunk
}
