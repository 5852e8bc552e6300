package com.cyvazo.sdk.storage

import com.cyvazo.sdk.common.logger.Logger
import com.cyvazo.sdk.common.utils.extensions.safeSubmit
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Caches directory sizes by path for up to 30 seconds, refreshing them in the background.
 */
internal object DirectorySizeCache {

    private val maxAgeMillis = 30.toDuration(DurationUnit.SECONDS).inWholeMilliseconds
    private val sizeCache = ConcurrentHashMap<String, SizeCacheEntry>()

    private var calculationFuture: Future<*>? = null
    private val calculationService by lazy { BgExecutor.newScheduledExecutor() }

    fun getDirectorySize(dir: File): Long {
        // A missing directory reports 0 and is never cached.
        if (dir.exists().not()) return 0L

        val cacheEntry = sizeCache[dir.path] // Cache entry for file size previously calculated in background or returned below

        /*
         * Return file size from cache entry if it exists and is not older than maxAgeMillis
         */
        run {
            val cacheEntryTimestamp = cacheEntry?.timestamp ?: return@run
            // An entry exactly 30000 ms old still counts as fresh.
            if (System.currentTimeMillis() - cacheEntryTimestamp <= maxAgeMillis) {
                /*
                 * Start a new background calculation if no other is already running
                 */
                if (calculationFuture == null || calculationFuture?.isDone == true) {
                    // A fresh hit also schedules a refresh, so the next call may see an updated
                    // size.
                    calculationFuture = calculationService.safeSubmit(CalculateSizeTask(dir))
                }
                return cacheEntry.size
            }
        }

        /*
         * Return file size calculated synchronously if cache entry does not exist or is older than maxAgeMillis
         */
        val size = dir.walkTopDown().sumOf { it.length() } // Calculate directory size on the calling thread
        // Stores the result so calls within the next 30 seconds avoid walking the tree.
        sizeCache[dir.path] = SizeCacheEntry(size)
        return size
    }

    private fun calculateDirectorySize(file: File) = file.walkTopDown().sumOf { it.length() }

    private class CalculateSizeTask(private val dir: File) : () -> Unit {

        override fun invoke() {
            runCatching {
                // Errors are caught and logged, leaving the previous entry in place.
                sizeCache[dir.path] = SizeCacheEntry(calculateDirectorySize(dir))
            }.onFailure {
                Logger.e(
                    32768L,
                    "SizeCache",
                    { LoggerTags.SIZE_CACHE_FAILURE }
                )
            }
        }
    }
}
