package com.cyvazo.sdk.storage

/**
 * Logs whether all video frames of the record were deleted.
 */
internal class DeleteVideoFramesLog(
    private val sessionId: String,
    private val recordIndex: Int,
    private val success: Boolean
) : () -> String {

    override fun invoke(): String =
        "deleteAllVideoFrames(): sessionId = $sessionId, recordIndex = $recordIndex, success = $success"
}
