package com.cyvazo.sdk.common.utils

import kotlin.concurrent.thread

/**
 * Runs the block on a new background thread.
 */
fun runOnBackgroundThread(block: () -> Unit) {
    // A daemon thread, so a block still running does not keep the process alive.
    thread(isDaemon = true, block = block)
}
