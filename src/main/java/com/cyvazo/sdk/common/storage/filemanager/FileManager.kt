package com.cyvazo.sdk.common.storage.filemanager

import java.io.File

/**
 * Reads and writes file content as it is.
 */
open class FileManager {

    /**
     * Reads the whole file into memory.
     */
    open fun read(file: File): ByteArray = file.readBytes()

    /**
     * Replaces the whole content of the file.
     */
    open fun write(file: File, data: ByteArray) = file.writeBytes(data)
}
