/*
 * Builds the readIdentification log text; the identification itself shows only as a null-or-blank
 * flag.
 */
package com.cyvazo.sdk.storage

internal class ReadIdentificationLog(
    private val visitorId: String,
    private val identification: String?
) : () -> String {

    override fun invoke(): String =
        "readIdentification(): visitorId = $visitorId, isNullOrBlank = ${identification.isNullOrBlank()}"
}
