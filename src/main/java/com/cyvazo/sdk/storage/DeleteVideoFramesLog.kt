package com.cyvazo.sdk.storage

import kotlin.jvm.internal.Ref

/**
 * Reads the flag through a shared reference, so the message reflects its value when logged.
 */
internal class DeleteVideoFramesLog(
    private val sessionId: String,
    private val recordIndex: Int,
    private val success: Ref.BooleanRef
) : () -> String {

    override fun invoke(): String =
        "deleteAllVideoFrames(): sessionId = $sessionId, recordIndex = $recordIndex, success = ${success.element}"
}
