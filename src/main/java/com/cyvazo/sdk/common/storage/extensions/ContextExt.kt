/*
 * Picks the app directory that is excluded from backups, or the files directory below API 21.
 */
package com.cyvazo.sdk.common.storage.extensions

import android.content.Context
import android.os.Build
import java.io.File

val Context.noBackupFilesDirCompat: File
    get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) noBackupFilesDir else filesDir
