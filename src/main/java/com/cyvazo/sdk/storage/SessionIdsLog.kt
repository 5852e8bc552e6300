/*
 * Builds getSessionIds log text listing the ids comma-separated inside brackets.
 */
package com.cyvazo.sdk.storage

internal class SessionIdsLog(
    private val sessionIds: List<String>
) : () -> String {

    override fun invoke(): String =
        "getSessionIds(): sessionIds = [${sessionIds.joinToString()}]"
}
