/*
 * Holds a size with its creation time, which defaults to epoch milliseconds at construction.
 */
package com.cyvazo.sdk.storage

internal data class SizeCacheEntry(
    val size: Long,
    val timestamp: Long = System.currentTimeMillis()
)
