package com.cyvazo.sdk.common.utils.extensions

import com.cyvazo.sdk.common.logger.Logger
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/**
 * Submits the task so that a throw inside it is logged instead of being kept unseen in the Future.
 */
fun ExecutorService.safeSubmit(task: () -> Unit): Future<*> = submit {
    // Only Exception is caught; an Error is still kept in the Future.
    try {
        task()
    } catch (e: Exception) {
        Logger.e(32768L, "Executor", { "safeSubmit(): task failed, exception = $e" })
    }
}
