package com.cyvazo.sdk.interaction

/**
 * Expects the list already sorted by comparator; scanning from the end keeps equal items in
 * insertion order.
 */
fun <T> ArrayList<T>.insertSorted(item: T, comparator: Comparator<T>) {

    if (isEmpty()) {
        add(item)
    } else {

        loop@ for (i in indices.reversed()) {

            val compare = comparator.compare(this[i], item)

            // Example: inserting 3 into [1,3,3,5] skips 5, then lands after index 2.
            if (compare > 0) {
                // compared element is greater than the item, keep searching towards the start
                continue@loop
            } else {
                //possible for duplicates
                //compare is equal or lower, add searched item as next (after)
                add(i + 1, item)
                return
            }
        }

        // every element is greater than the item, so it goes first
        add(0, item)
    }

}
