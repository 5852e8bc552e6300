/*
 * Runs SessionRecordingStorage under Robolectric against the app's no-backup directory. It covers
 * per-session records, metrics, configs, wireframes, video files and frames, and per-visitor
 * identification. It also covers the internal log, preferences read back by a new instance after
 * commitPreferences, background cleanup of older layout directories, free-space readings and log
 * output. Some checks reach into the on-disk layout directly, such as sessions under
 * session_recording/4/sessions, so they depend on that layout.
 */
package com.cyvazo.sdk.storage

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.cyvazo.sdk.storage.extension.MB
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Robolectric supplies the Context, the Bitmap and the ShadowLog that these tests use.
 */
@RunWith(RobolectricTestRunner::class)
class SessionRecordingStorageTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Built as a field, so each test method gets a fresh instance, because JUnit creates the class
     * anew for every test.
     */
    private val storage = SessionRecordingStorage(context)

    // Robolectric has no Android Keystore, so the plain version directory is used.
    private val sessionRecordingDir = File(context.noBackupFilesDir, "smartlook/session_recording")

    @Test
    fun sessionDataIsWrittenReadAndDeleted() {
        assertTrue(storage.writeRecord("s1", 0, "record-0"))
        assertTrue(storage.writeRecord("s1", 1, "record-1"))
        assertTrue(storage.writeMetrics("s1", 0, "metrics"))
        assertTrue(storage.writeVideoConfig("s1", 0, "config"))
        assertTrue(storage.writeWireframe("s1", 0, byteArrayOf(1, 2, 3)))
        // A second session is written so that later checks can show that deleting s1 leaves s2
        // intact.
        assertTrue(storage.writeRecord("s2", 0, "other"))

        assertEquals("record-0", storage.readRecord("s1", 0))
        assertEquals("record-1", storage.readRecord("s1", 1))
        assertEquals("metrics", storage.readMetrics("s1", 0))
        assertEquals("config", storage.readVideoConfig("s1", 0))
        assertArrayEquals(byteArrayOf(1, 2, 3), storage.readWireframe("s1", 0))
        assertTrue(storage.isWireframeFileAvailable("s1", 0))
        // Record 1 has a record file but no wireframe, so availability is checked per file, not
        // per record.
        assertFalse(storage.isWireframeFileAvailable("s1", 1))

        // The video file does not exist until createVideoFile makes it, and createVideoFile
        // returns the same path that getVideoFile reports.
        assertFalse(storage.isVideoFileAvailable("s1", 0))
        assertEquals(storage.getVideoFile("s1", 0), storage.createVideoFile("s1", 0))
        assertTrue(storage.isVideoFileAvailable("s1", 0))
        val videoDir = storage.getVideoImageDir("s1", 0)
        assertTrue(storage.writeVideoFrame("s1", 0, 7, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertTrue(File(videoDir, "7.jpg").exists())
        assertTrue(storage.deleteAllVideoFrames("s1", 0))
        // Only the frames are removed: the video file and the config written earlier share this
        // directory and remain.
        assertEquals(setOf("video.mp4", "config.txt"), videoDir.list()!!.toSet())

        // Gives s1 a last-modified time of 1000 ms after the epoch, far older than the s2
        // directory just written, so s1 is the oldest.
        assertTrue(File(sessionRecordingDir, "4/sessions/s1").setLastModified(1000L))
        assertEquals("s1", storage.findOldestSessionId())
        // Sorted because File listings have no guaranteed order.
        assertEquals(listOf(0, 1), storage.getRecordIndexes("s1").sorted())
        assertEquals(setOf("s1", "s2"), storage.getSessionIds().toSet())
        assertTrue(storage.hasSessionData("s1"))

        assertTrue(storage.deleteRecord("s1", 1))
        assertNull(storage.readRecord("s1", 1))
        // A single remaining index needs no sorting.
        assertEquals(listOf(0), storage.getRecordIndexes("s1"))
        assertTrue(storage.deleteSession("s1"))
        assertFalse(storage.hasSessionData("s1"))
        assertEquals(listOf("s2"), storage.getSessionIds())
        // Deleting s1 left the record of s2 readable.
        assertEquals("other", storage.readRecord("s2", 0))
    }

    @Test
    fun identificationIsKeptPerVisitor() {
        assertTrue(storage.writeIdentification("v1", "{\"name\":\"one\"}"))
        assertTrue(storage.writeIdentification("v2", "{\"name\":\"two\"}"))
        assertEquals("{\"name\":\"one\"}", storage.readIdentification("v1"))

        // Deleting v1 must not touch the entry of v2, which the next assertion reads.
        assertTrue(storage.deleteIdentification("v1"))
        assertNull(storage.readIdentification("v1"))
        assertEquals("{\"name\":\"two\"}", storage.readIdentification("v2"))
    }

    @Test
    fun internalLogIsAppendedDeletedAndWrittenAgain() {
        // No log file exists before the first write.
        assertFalse(storage.isInternalLogFileAvailable())
        assertTrue(storage.writeInternalLog("first;", append = false))
        assertTrue(storage.writeInternalLog("second;", append = true))
        assertEquals("first;second;", storage.readInternalLog())
        assertTrue(storage.isInternalLogFileAvailable())

        assertTrue(storage.deleteInternalLog())
        assertFalse(storage.isInternalLogFileAvailable())
        assertNull(storage.readInternalLog())

        // Appending after the delete starts from nothing, and the overwrite that follows replaces
        // it entirely.
        assertTrue(storage.writeInternalLog("again;", append = true))
        assertTrue(storage.writeInternalLog("over;", append = false))
        assertEquals("over;", storage.readInternalLog())
    }

    @Test
    fun committedPreferencesAreReadBackByANewStorage() {
        // The values are committed with commitPreferences before a second instance reads them, so
        // the checks cover what persists across instances.
        storage.writeServerStoreGroup("group")
        storage.writeServerFrameRate(30)
        storage.writeApplicationStartTimestamp(42L)
        // 5,000,000,000 exceeds the Int maximum of 2,147,483,647, so this checks that a Long
        // survives the round trip without narrowing.
        storage.writeServerCheckTimeout(5_000_000_000L)
        storage.writeServerAnalytics(true)
        storage.writeSessionToVisitorMap(mapOf("s1" to "v1", "s2" to "v2"))
        storage.writeLastVisitorId("v2")
        // Written and then deleted before the commit, so the reopened storage must see no visitor
        // id.
        storage.deleteLastVisitorId()
        storage.commitPreferences()

        val reopened = SessionRecordingStorage(context)
        assertEquals("group", reopened.readServerStoreGroup())
        assertEquals(30, reopened.readServerFrameRate())
        assertEquals(42L, reopened.readApplicationStartTimestamp())
        assertEquals(5_000_000_000L, reopened.readServerCheckTimeout())
        assertEquals(true, reopened.readServerAnalytics())
        assertEquals(mapOf("s1" to "v1", "s2" to "v2"), reopened.readSessionToVisitorMap())
        assertNull(reopened.readLastVisitorId())
        // The bit rate was never written, so it reads as null rather than as a default.
        assertNull(reopened.readServerBitRate())
    }

    @Test
    fun cleanUpRemovesOlderLayoutsInTheBackground() {
        // Directory 3 is an older layout beside the current session layout, so cleanup should
        // remove it.
        val leftover = File(sessionRecordingDir, "3").apply { mkdirs() }
        assertTrue(storage.writeRecord("s1", 0, "kept"))

        // The first call returns false while the leftover exists, and a later call returns true
        // once it is gone. The current record survives in between.
        assertFalse(storage.cleanUpStorage(context))
        waitUntil { !leftover.exists() }

        assertEquals("kept", storage.readRecord("s1", 0))
        assertTrue(storage.cleanUpStorage(context))
    }

    @Test
    fun spaceIsMeasuredOnTheRootVolume() {
        val rootDir = File(storage.getRootDirPath())
        // The root is the smartlook directory under the no-backup directory, which is the parent
        // of session_recording.
        assertEquals(File(context.noBackupFilesDir, "smartlook"), rootDir)
        // Other processes may write meanwhile, so the two readings need only be close.
        assertEquals(rootDir.usableSpace.toDouble(), storage.getFreeSpace().toDouble(), 64.MB.toDouble())

        // A fresh session directory holds far less than the 50 MB chunk.
        assertFalse(storage.isSessionStorageFull())
        // Both fullness checks are false on a fresh, nearly empty storage.
        assertFalse(storage.isInternalLogStorageFull())
    }

    @Test
    fun logsTellWhetherReadsAreBlankAndEachDeletedFile() {
        storage.writeRecord("s1", 0, "secret-record")
        storage.readRecord("s1", 0)
        storage.readRecord("s1", 1)

        val messages = ShadowLog.getLogsForTag("SessionRecordingStorage").map { it.msg }
        // Log lines report only whether the read came back null or blank, never the content; the
        // next assertion searches for the record text to confirm it.
        assertTrue(messages.contains("readRecord(): sessionId = s1, recordIndex = 0, isNullOrBlank = false"))
        assertTrue(messages.contains("readRecord(): sessionId = s1, recordIndex = 1, isNullOrBlank = true"))
        assertFalse(messages.any { it.contains("secret-record") })

        // Two leftovers, one inside session_recording and one sibling smartlook_2 directory, so
        // cleanup should log two deletions.
        File(sessionRecordingDir, "3").mkdirs()
        File(context.noBackupFilesDir, "smartlook_2").mkdirs()
        storage.cleanUpStorage(context)

        fun warnings() = ShadowLog.getLogsForTag("SessionRecordingStorage").filter { it.type == Log.WARN }
        // Waits for both warnings, since the deletions happen in the background after
        // cleanUpStorage returns.
        waitUntil { warnings().size == 2 }
        // Each warning must end the way FileDeleteLog ends its message when the delete succeeded.
        assertEquals(2, warnings().count { it.msg.endsWith("deleted = true") })
    }
}
