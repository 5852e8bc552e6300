/*
 * Holds one name and value pair for a URL query string.
 */
package com.cyvazo.android.common.http.model

data class Query(val name: String, val value: String)
