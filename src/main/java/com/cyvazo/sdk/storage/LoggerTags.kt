/*
 * Keeps a shared log message for a failed background directory-size calculation.
 */
package com.cyvazo.sdk.storage

internal object LoggerTags {
    const val SIZE_CACHE_FAILURE = "Failed to calculate directory size in background"
}
