package com.cyvazo.sdk.wireframe

import android.view.View
import java.util.WeakHashMap

/**
 * Gives each view instance a key of its own, the same for as long as the view lives.
 */
internal object ViewKeyProvider {

    /**
     * Weak keys let a view be garbage collected. A key is never reused, because lastKey only
     * grows.
     */
    private val keys = WeakHashMap<View, String>()
    private var lastKey = 0L

    /**
     * Synchronized because neither WeakHashMap nor the counter is thread safe on its own.
     */
    @Synchronized
    fun keyOf(view: View): String = keys.getOrPut(view) { (++lastKey).toString() }
}
