package com.cyvazo.sdk.storage

import java.io.File

/**
 * Logs the deleted file's path and whether it was deleted.
 */
internal class FileDeleteLog(
    private val file: File,
    private val deleted: Boolean
) : () -> String {

    /**
     * Passed as a message lambda, so the text is built when the logger calls it.
     */
    override fun invoke(): String =
        "cleanUpStorage(): file = ${file.path}, deleted = $deleted"
}
