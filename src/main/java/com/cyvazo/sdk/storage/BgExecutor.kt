package com.cyvazo.sdk.storage

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/**
 * Each call makes a new executor with its own thread.
 */
internal object BgExecutor {

    /**
     * A scheduled executor with one daemon thread, so it never keeps the process alive.
     */
    fun newScheduledExecutor(): ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
}
