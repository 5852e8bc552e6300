/*
 * Turns a base string plus name and value query pairs into a URL, encoding each name and value
 * separately.
 */
package com.cyvazo.sdk.commmon.http

import com.cyvazo.android.common.http.model.Query
import java.net.URL
import java.net.URLEncoder

internal fun String.buildUrl(queries: List<Query>): URL {
    val pathBuilder = StringBuilder(this)
    // With no queries, no '?' is added and the base string is parsed as is.
    if (queries.isNotEmpty()) {
        pathBuilder.append('?')
    }
    queries.indices.forEach {
        val query = queries[it]
        pathBuilder.append(URLEncoder.encode(query.name))
        pathBuilder.append('=')
        pathBuilder.append(URLEncoder.encode(query.value))
        // Separators go only between pairs, so queries a=1 and b=2 give ?a=1&b=2.
        if (it != queries.lastIndex) {
            pathBuilder.append('&')
        }
    }
    return URL(pathBuilder.toString())
}
