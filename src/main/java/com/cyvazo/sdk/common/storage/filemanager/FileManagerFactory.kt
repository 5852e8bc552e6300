/*
 * Chooses how files are stored. They are encrypted with an AES key kept in the Android Keystore
 * when one can be loaded or generated, and plain otherwise. The key is looked up by name first, so
 * managers made with the same name share one key once it exists. Any exception along the way falls
 * back to a plain manager.
 */
package com.cyvazo.sdk.common.storage.filemanager

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.cyvazo.sdk.common.logger.Logger
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

object FileManagerFactory {

    private const val KEY_STORE = "AndroidKeyStore"

    /**
     * Returns an [EncryptedFileManager] when an AES key under [name] can be had from the Android
     * Keystore, else a plain [FileManager].
     */
    fun createEncryptedFileManagerIfPossible(context: Context, name: String): FileManager {
        // Generating a Keystore key through KeyGenParameterSpec needs API 23, so older devices get
        // plain files.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return FileManager()

        return try {
            EncryptedFileManager(getOrCreateKey(name))
        } catch (e: Exception) {
            Logger.w(32768L, "FileManagerFactory", {
                "createEncryptedFileManagerIfPossible(): keystore unavailable, name = $name, exception = $e"
            })
            FileManager()
        }
    }

    private fun getOrCreateKey(name: String): SecretKey {
        // The Android Keystore is loaded with a null parameter, since it takes no stream or
        // password.
        val keyStore = KeyStore.getInstance(KEY_STORE).apply { load(null) }
        (keyStore.getKey(name, null) as? SecretKey)?.let { return it }

        // GCM with no padding matches the AES/GCM/NoPadding transformation that
        // EncryptedFileManager uses with this key.
        val spec = KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .build()
        return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
            .apply { init(spec) }
            .generateKey()
    }
}
