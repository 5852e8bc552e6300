/*
 * Builds readVideoConfig log text with session and record index, reducing the video config to a
 * null-or-blank flag.
 */
package com.cyvazo.sdk.storage

internal class ReadVideoConfigLog(
    private val sessionId: String,
    private val recordIndex: Int,
    private val videoConfig: String?
) : () -> String {

    override fun invoke(): String =
        "readVideoConfig(): sessionId = $sessionId, recordIndex = $recordIndex, isNullOrBlank = ${videoConfig.isNullOrBlank()}"
}
