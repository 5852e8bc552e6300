package com.cyvazo.sdk.common.utils.extensions

/**
 * The colour as "#AARRGGBB".
 */
fun Int.toArgbHexString(): String = String.format("#%08X", this)
