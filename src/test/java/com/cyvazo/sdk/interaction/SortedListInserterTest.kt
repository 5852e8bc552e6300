/*
 * Checks that insertSorted keeps the list ordered by the comparator. It also checks that a new
 * item goes after the items it compares equal to: the second 3 lands after the first.
 */
package com.cyvazo.sdk.interaction

import org.junit.Assert.assertEquals
import org.junit.Test

class SortedListInserterTest {

    @Test
    fun insertsKeepingOrderWithEqualItemsAfterTheirEquals() {
        val byNumber = compareBy<Pair<Int, String>> { it.first }
        val list = ArrayList<Pair<Int, String>>()

        list.insertSorted(3 to "first", byNumber)
        list.insertSorted(5 to "last", byNumber)
        list.insertSorted(3 to "second", byNumber)
        list.insertSorted(1 to "front", byNumber)

        assertEquals(listOf(1 to "front", 3 to "first", 3 to "second", 5 to "last"), list)
    }
}
