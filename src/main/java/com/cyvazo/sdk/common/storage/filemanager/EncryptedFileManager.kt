package com.cyvazo.sdk.common.storage.filemanager

import java.io.File
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts file content with AES/GCM; each file holds its IV followed by the cipher text.
 */
class EncryptedFileManager(private val key: SecretKey) : FileManager() {

    override fun read(file: File): ByteArray {
        val data = super.read(file)
        // An empty file, as created before the first write, holds no content.
        if (data.isEmpty()) return data

        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The first 12 bytes are the IV; the rest is the cipher text followed by a 128-bit tag.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_LENGTH_BITS, data, 0, IV_LENGTH))
        // Throws when the tag does not match, as with a different key or altered content.
        return cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH)
    }

    override fun write(file: File, data: ByteArray) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The cipher is given no IV, so it picks a new one on each write; that is why the IV is
        // stored with the data.
        cipher.init(Cipher.ENCRYPT_MODE, key)
        super.write(file, cipher.iv + cipher.doFinal(data))
    }

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_LENGTH = 12
        const val TAG_LENGTH_BITS = 128
    }
}
