package com.cyvazo.sdk.common.storage

import com.cyvazo.sdk.common.storage.cache.FilePermanentCache
import java.io.File

/**
 * Text and byte access to files; a missing file reads as null, and writing creates missing parent
 * directories.
 */
class Storage(private val cache: FilePermanentCache) {

    /**
     * Bytes are decoded as UTF-8, matching writeText; a missing file or a failed read gives null.
     */
    fun readText(file: File): String? = readBytes(file)?.toString(Charsets.UTF_8)

    /**
     * Returns false when the write fails. With append, a missing or unreadable file counts as
     * empty text.
     */
    fun writeText(file: File, text: String, append: Boolean = false): Boolean {
        // Content may be encrypted as a whole, so appending rewrites the file with both parts.
        val content = if (append) readText(file).orEmpty() + text else text
        return writeBytes(file, content.toByteArray(Charsets.UTF_8))
    }

    fun readBytes(file: File): ByteArray? = cache.read(file)

    fun writeBytes(file: File, data: ByteArray): Boolean = cache.write(file, data)
}
