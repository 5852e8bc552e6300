/*
 * Checks that buildUrl form-encodes names and values after a single question mark.
 */
package com.cyvazo.sdk.commmon.http

import com.cyvazo.android.common.http.model.Query
import org.junit.Assert.assertEquals
import org.junit.Test

class UrlQueryBuilderTest {

    @Test
    fun encodesEachNameAndValueAfterOneQuestionMark() {
        val url = "https://example.com/path".buildUrl(listOf(Query("a=b", "c&d"), Query("e f", "g h")))

        // Here "=" becomes %3D, "&" becomes %26 and a space becomes "+", so "a=b" stays one name.
        assertEquals("https://example.com/path?a%3Db=c%26d&e+f=g+h", url.toString())
        assertEquals("https://example.com/path", "https://example.com/path".buildUrl(emptyList()).toString())
    }
}
