/*
 * Builds readInternalLog log text that reports only whether the log is null or blank.
 */
package com.cyvazo.sdk.storage

internal class ReadInternalLogLog(
    private val internalLog: String?
) : () -> String {

    override fun invoke(): String =
        "readInternalLog(): isNullOrBlank = ${internalLog.isNullOrBlank()}"
}
