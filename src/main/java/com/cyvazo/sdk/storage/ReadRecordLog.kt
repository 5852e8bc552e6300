/*
 * Builds readRecord log text with session and record index; the record body becomes a
 * null-or-blank flag.
 */
package com.cyvazo.sdk.storage

internal class ReadRecordLog(
    private val sessionId: String,
    private val recordIndex: Int,
    private val record: String?
) : () -> String {

    override fun invoke(): String =
        "readRecord(): sessionId = $sessionId, recordIndex = $recordIndex, isNullOrBlank = ${record.isNullOrBlank()}"
}
