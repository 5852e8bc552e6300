/*
 * Builds readMetrics log text naming the session and record; the metrics show only as a
 * null-or-blank flag.
 */
package com.cyvazo.sdk.storage

internal class ReadMetricsLog(
    private val sessionId: String,
    private val recordIndex: Int,
    private val metrics: String?
) : () -> String {

    override fun invoke(): String =
        "readMetrics(): sessionId = $sessionId, recordIndex = $recordIndex, isNullOrBlank = ${metrics.isNullOrBlank()}"
}
