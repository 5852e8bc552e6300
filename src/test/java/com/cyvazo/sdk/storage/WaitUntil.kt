package com.cyvazo.sdk.storage

import org.junit.Assert.assertTrue

/**
 * Waits up to five seconds for work on a background thread to show.
 */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    // Checks once more after the deadline, so a timeout fails the test instead of returning
    // quietly.
    assertTrue(condition())
}
