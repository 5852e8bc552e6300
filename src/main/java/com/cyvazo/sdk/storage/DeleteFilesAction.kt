/*
 * Deletes each given file or directory tree when invoked, logging every outcome as a warning.
 */
package com.cyvazo.sdk.storage

import com.cyvazo.sdk.common.logger.Logger
import java.io.File

internal class DeleteFilesAction(private val files: ArrayList<File>) : () -> Unit {

    override fun invoke() {
        files.forEach {
            // False means some entry in the tree still exists after the attempt.
            val deleted = it.deleteRecursively()
            Logger.w(
                32768L,
                "SessionRecordingStorage",
                FileDeleteLog(it, deleted)
            )
        }
    }
}
