package com.cyvazo.sdk.common.storage.preferences

import com.cyvazo.sdk.common.storage.cache.FileSimplePermanentCache
import org.json.JSONObject

/**
 * Values by key, held in memory as JSON and written to the file on [commit]. A getter returns null
 * for an absent key.
 */
class Preferences(private val cache: FileSimplePermanentCache) {

    /**
     * Loaded once at construction. A missing or unreadable file starts empty; content that is not
     * a JSON object, including empty content, throws JSONException.
     */
    private val values: JSONObject =
        cache.read()?.let { JSONObject(it.toString(Charsets.UTF_8)) } ?: JSONObject()

    fun getString(key: String): String? = values.opt(key) as? String

    // Numbers read back from the file come as the smallest type that holds them.
    fun getInt(key: String): Int? = (values.opt(key) as? Number)?.toInt()

    fun getLong(key: String): Long? = (values.opt(key) as? Number)?.toLong()

    /**
     * Only a stored boolean counts; a string such as "true" gives null.
     */
    fun getBoolean(key: String): Boolean? = values.opt(key) as? Boolean

    fun getStringMap(key: String): Map<String, String>? {
        val map = values.optJSONObject(key) ?: return null
        // Each value is read with getString, so the map keeps the stored key order of JSONObject.
        return map.keys().asSequence().associateWith { map.getString(it) }
    }

    fun putString(key: String, value: String) {
        values.put(key, value)
    }

    fun putInt(key: String, value: Int) {
        values.put(key, value)
    }

    fun putLong(key: String, value: Long) {
        values.put(key, value)
    }

    fun putBoolean(key: String, value: Boolean) {
        values.put(key, value)
    }

    fun putStringMap(key: String, value: Map<String, String>) {
        values.put(key, JSONObject(value))
    }

    fun remove(key: String) {
        values.remove(key)
    }

    fun commit() {
        // Nothing reaches the file until this is called, and each call rewrites the whole object.
        cache.write(values.toString().toByteArray(Charsets.UTF_8))
    }
}
