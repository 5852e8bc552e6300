/*
 * Checks StorageSpaceLimit and DirectorySizeCache against real files written into a
 * TemporaryFolder. DirectorySizeCache is called as a shared object, so its cached answers outlive
 * a single test. Each test therefore measures its own freshly made folder. The last test relies on
 * the cache first answering with its old value and only later picking up the change on another
 * thread, which it waits for through waitUntil.
 */
package com.cyvazo.sdk.storage

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class StorageSpaceTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun limitHoldsWhileSpaceIsFreeOrTheDirectoryIsSmall() {
        val dir = folder.newFolder("sessions").also { File(it, "record").writeBytes(ByteArray(1000)) }

        // Each check uses a directory that holds one 1000-byte file. A value of 101, above
        // thresholdSpace 100, passes. A value of 99 fails with a 10-byte chunk, but passes once
        // the chunk is 100_000 bytes, well above the directory's size.
        assertTrue(StorageSpaceLimit(dir, thresholdSpace = 100, thresholdChunk = 10).isWithinLimit(101))
        assertTrue(StorageSpaceLimit(dir, thresholdSpace = 100, thresholdChunk = 100_000).isWithinLimit(99))
        assertFalse(StorageSpaceLimit(dir, thresholdSpace = 100, thresholdChunk = 10).isWithinLimit(99))
    }

    @Test
    fun directorySizeIsTheTreeTotalAndMissingIsZero() {
        val dir = folder.newFolder("two")
        File(dir, "a").writeBytes(ByteArray(100))
        File(dir, "b").writeBytes(ByteArray(200))

        // The walk counts the directory's own entry too.
        assertEquals(300 + dir.length(), DirectorySizeCache.getDirectorySize(dir))
        // A directory that does not exist measures 0 rather than throwing.
        assertEquals(0L, DirectorySizeCache.getDirectorySize(File(folder.root, "missing")))
    }

    @Test
    fun cachedSizeIsServedUntilTheBackgroundRefreshBringsTheNewOne() {
        val dir = folder.newFolder("changing")
        File(dir, "a").writeBytes(ByteArray(100))
        val cached = DirectorySizeCache.getDirectorySize(dir)

        File(dir, "b").writeBytes(ByteArray(500))
        // Right after file b is written, the old cached size is still returned. The 500 new bytes
        // only show up later, so the size becomes 600 plus the directory entry.
        assertEquals(cached, DirectorySizeCache.getDirectorySize(dir))
        waitUntil { DirectorySizeCache.getDirectorySize(dir) == 600 + dir.length() }
    }
}
