/*
 * Maps whole-file reads and writes onto the file manager and turns any exception into a warning
 * plus null or false. A missing file reads as null without calling the manager. A write first
 * creates the file and its parent directories.
 */
package com.cyvazo.sdk.common.storage.cache

import com.cyvazo.sdk.common.logger.Logger
import com.cyvazo.sdk.common.storage.extensions.createNewFileOnPath
import com.cyvazo.sdk.common.storage.filemanager.FileManager
import java.io.File

/**
 * Whole-file reads and writes of any file through the file manager.
 */
class FilePermanentCache(private val fileManager: FileManager) {

    fun read(file: File): ByteArray? {
        if (!file.exists()) return null

        return try {
            fileManager.read(file)
        } catch (e: Exception) {
            Logger.w(32768L, "FilePermanentCache", { "read(): failed to read file, exception = $e" })
            null
        }
    }

    fun write(file: File, data: ByteArray): Boolean {
        return try {
            // The empty file created here is what EncryptedFileManager.read treats as holding no
            // content.
            fileManager.write(file.createNewFileOnPath(), data)
            true
        } catch (e: Exception) {
            Logger.w(32768L, "FilePermanentCache", { "write(): failed to write file, exception = $e" })
            false
        }
    }
}
