/*
 * Tests Storage over FilePermanentCache with both a plain file manager and an AES/GCM file
 * manager. Missing files read as null, and append and overwrite must give the same text through
 * either manager. Appending matters most for encryption, because Storage rewrites the whole
 * content rather than adding bytes to existing cipher text.
 */
package com.cyvazo.sdk.common.storage

import com.cyvazo.sdk.common.storage.cache.FilePermanentCache
import com.cyvazo.sdk.common.storage.filemanager.EncryptedFileManager
import com.cyvazo.sdk.common.storage.filemanager.FileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import javax.crypto.KeyGenerator

class StorageTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun missingFilesReadAsNull() {
        val storage = Storage(FilePermanentCache(FileManager()))

        // The missing parent directory still yields null, since FilePermanentCache checks that the
        // file exists before any read.
        assertNull(storage.readText(File(folder.root, "missing/file.txt")))
        assertNull(storage.readBytes(File(folder.root, "missing.dat")))
    }

    @Test
    fun appendAddsToTheContentWhileOverwriteReplacesIt() {
        // A plain JCE AES key is enough here, because EncryptedFileManager needs only a SecretKey.
        val key = KeyGenerator.getInstance("AES").apply { init(128) }.generateKey()

        for (fileManager in listOf(FileManager(), EncryptedFileManager(key))) {
            val storage = Storage(FilePermanentCache(fileManager))
            // Each manager writes in a directory named after its class, so the two runs never
            // share a file and the encrypted file can be found by name at the end.
            val file = File(folder.root, "${fileManager.javaClass.simpleName}/log.txt")

            storage.writeText(file, "one;")
            storage.writeText(file, "two;", append = true)
            assertEquals("one;two;", storage.readText(file))

            storage.writeText(file, "three;")
            assertEquals("three;", storage.readText(file))
        }
        // The encrypted file does not hold its text in the clear.
        assertFalse(File(folder.root, "EncryptedFileManager/log.txt").readText(Charsets.ISO_8859_1).contains("three;"))
    }
}
