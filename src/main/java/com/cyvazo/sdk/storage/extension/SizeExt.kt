package com.cyvazo.sdk.storage.extension

/**
 * The byte count of this many megabytes (1 MB = 1024 * 1024 bytes).
 */
val Int.MB: Long
    get() = this * 1024L * 1024L
