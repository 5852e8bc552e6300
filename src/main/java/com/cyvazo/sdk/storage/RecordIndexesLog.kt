/*
 * Builds getRecordIndexes log text listing the indexes comma-separated; an empty list gives [].
 */
package com.cyvazo.sdk.storage

internal class RecordIndexesLog(
    private val recordIndexes: List<Int>
) : () -> String {

    override fun invoke(): String =
        "getRecordIndexes(): recordIndexes = [${recordIndexes.joinToString()}]"
}
