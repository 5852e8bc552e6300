package com.cyvazo.sdk.common.storage.cache

import com.cyvazo.sdk.common.storage.filemanager.FileManager
import java.io.File

/**
 * Whole-file reads and writes of one fixed file.
 */
class FileSimplePermanentCache(private val file: File, fileManager: FileManager) {

    /**
     * Every read and write goes to the one file given at construction.
     */
    private val cache = FilePermanentCache(fileManager)

    fun read(): ByteArray? = cache.read(file)

    fun write(data: ByteArray): Boolean = cache.write(file, data)
}
