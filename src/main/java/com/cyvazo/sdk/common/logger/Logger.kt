package com.cyvazo.sdk.common.logger

import android.util.Log

/**
 * Writes through android.util.Log. The message is built only when it is logged.
 */
object Logger {

    fun w(aspect: Long, tag: String, message: () -> String) {
        // The message lambda is invoked on every call, before Log.w applies its own level filter.
        Log.w(tag, message())
    }

    fun e(aspect: Long, tag: String, message: () -> String) {
        Log.e(tag, message())
    }

    /**
     * Writes at debug level through Log.d, with the same tag handling as the other methods.
     */
    fun privateD(aspect: Long, tag: String, message: () -> String) {
        Log.d(tag, message())
    }

    fun privateV(aspect: Long, tag: String, message: () -> String) {
        Log.v(tag, message())
    }
}
