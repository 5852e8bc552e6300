/*
 * Stores session-recording data on the device: per-record files for each session, JPEG video
 * frames and the video built from them, visitor identification, an internal log, and a flat set of
 * settings values. Everything sits under one version directory whose name shows whether the
 * preferences file manager encrypts. File contents go through a Storage over a FilePermanentCache,
 * while settings go through a Preferences object kept in a single preferences.dat file. Readers,
 * writers and deleters all build the same sessions/<sessionId>/records/<recordIndex> layout, so
 * they agree on where each file lives. Most file methods log their outcome and report it as a
 * Boolean or a nullable value.
 */
package com.cyvazo.sdk.storage

import android.content.Context
import android.graphics.Bitmap
import com.cyvazo.sdk.common.logger.Logger
import com.cyvazo.sdk.common.storage.Storage
import com.cyvazo.sdk.common.storage.cache.FilePermanentCache
import com.cyvazo.sdk.common.storage.cache.FileSimplePermanentCache
import com.cyvazo.sdk.common.storage.extensions.createNewFileOnPath
import com.cyvazo.sdk.common.storage.extensions.noBackupFilesDirCompat
import com.cyvazo.sdk.common.storage.filemanager.EncryptedFileManager
import com.cyvazo.sdk.common.storage.filemanager.FileManagerFactory
import com.cyvazo.sdk.common.storage.preferences.Preferences
import com.cyvazo.sdk.common.utils.runOnBackgroundThread
import com.cyvazo.sdk.storage.extension.MB
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * All paths are fixed once at construction, so one instance always reads and writes under the same
 * version directory for its whole life.
 */
class SessionRecordingStorage(context: Context) : ISessionRecordingStorage {

    /**
     * These are the keys under which settings are stored in preferences. The string value is what
     * gets saved, not the constant's name, so SERVER_FRAMERATE and SERVER_BITRATE are stored as
     * LAST_CHECK_FRAMERATE and LAST_CHECK_BITRATE. Changing any value strands the data already
     * saved under the old key.
     */
    companion object {
        const val SERVER_STORE_GROUP = "SERVER_STORE_GROUP"
        const val SERVER_FRAMERATE = "LAST_CHECK_FRAMERATE"
        const val SERVER_BITRATE = "LAST_CHECK_BITRATE"
        const val SERVER_MAX_VIDEO_HEIGHT = "SERVER_MAX_VIDEO_HEIGHT"
        const val SERVER_RECORD_NETWORK = "SERVER_RECORD_NETWORK"
        const val SERVER_MOBILE_DATA = "SERVER_MOBILE_DATA"
        const val SERVER_IS_ALLOWED_RECORDING = "SERVER_IS_ALLOWED_RECORDING"
        const val SERVER_CHECK_TIMEOUT = "SERVER_CHECK_TIMEOUT"
        const val LAST_APPLICATION_SETTLE_TIMESTAMP = "LAST_APPLICATION_SETTLE_TIMESTAMP"
        const val LAST_VISITOR_ID = "LAST_VISITOR_ID"
        const val SDK_SETTING_KEY = "SDK_SETTING_KEY"
        const val SDK_SETTINGS_SESSION_CONFIGURATION_STORAGE =
            "SDK_SETTINGS_SESSION_CONFIGURATION_STORAGE"
        const val JOB_ID_TABLE = "JOB_ID_TABLE"
        const val JOB_ID_TABLE_LAST_NUMBER = "JOB_ID_TABLE_LAST_NUMBER"
        const val SERVER_WRITER_HOST = "SERVER_WRITER_HOST"
        const val SERVER_VISITOR_URL_PATTERN = "SERVER_VISITOR_URL_PATTERN"
        const val SERVER_SESSION_URL_PATTERN = "SERVER_SESSION_URL_PATTERN"
        const val SERVER_SESSION_TIMEOUT = "SERVER_SESSION_TIMEOUT"
        const val SERVER_MAX_RECORD_DURATION = "SERVER_MAX_RECORD_DURATION"
        const val SERVER_MAX_SESSION_DURATION = "SERVER_MAX_SESSION_DURATION"
        const val SERVER_IS_SENSITIVE = "SERVER_IS_SENSITIVE"
        const val SERVER_ANALYTICS = "SERVER_ANALYTICS"

        const val APPLICATION_START_TIMESTAMP = "APPLICATION_START_TIMESTAMP"
        const val APPLICATION_DURATION_IN_BACKGROUND =
            "APPLICATION_DURATION_IN_BACKGROUND"

        const val SERVER_INTERNAL_RENDERING_MODE = "SERVER_INTERNAL_RENDERING_MODE"
        const val SDK_VIDEO_SIZE = "SDK_VIDEO_SIZE"
        const val SESSION_TO_VISITOR_MAP = "SESSION_TO_VISITOR_MAP"
    }

    /**
     * Reads and writes whole files under versionDir through storageFileManager: record, metrics,
     * wireframe, video config, identification and internal log contents.
     */
    private val storage: Storage

    /**
     * Top of the on-disk tree. Free space is measured here, and cleanUpStorage derives one legacy
     * path from it.
     */
    private val rootDir: File
    private val sessionRecordingDir: File
    /**
     * Parent of all current data. cleanUpStorage spares only this entry among the contents of
     * sessionRecordingDir.
     */
    private val versionDir: File
    private val internalLogDir: File
    private val internalLogFile: File
    /**
     * Holds one entry per session id. getSessionIds and findOldestSessionId treat every entry here
     * as a session.
     */
    private val sessionsDir: File
    private val identificationDir: File
    /**
     * Key-value store for the companion keys, kept in preferences/preferences.dat through
     * prefsFileManager.
     */
    private val preferences: Preferences

    init {
        val preferencesFileNameSuffix = "Preferences"
        val storageFileNameSuffix = "Storage"

        // Preferences and file storage each get their own file manager, built under different
        // names. Either one may come back as a non-encrypted manager, which the "is
        // EncryptedFileManager" check below tells apart.
        val prefsFileManager =
                FileManagerFactory.createEncryptedFileManagerIfPossible(context, "SessionRecording-$preferencesFileNameSuffix")
        val storageFileManager =
                FileManagerFactory.createEncryptedFileManagerIfPossible(context, "SessionRecording-$storageFileNameSuffix")

        storage = Storage(FilePermanentCache(storageFileManager))
        rootDir = File(context.noBackupFilesDirCompat, "smartlook")
        sessionRecordingDir = File(rootDir, "session_recording")
        // Encrypted data is kept apart from plain data by an "e" suffix on the version directory
        versionDir = File(sessionRecordingDir, "4${if (prefsFileManager is EncryptedFileManager) "e" else ""}")
        internalLogDir = File(versionDir, "internal_log")
        internalLogFile = File(internalLogDir, "internal_logs.txt")
        val prefsFile = File(versionDir, "preferences/preferences.dat")
        sessionsDir = File(versionDir, "sessions")
        identificationDir = File(versionDir, "identification")
        preferences = Preferences(FileSimplePermanentCache(prefsFile, prefsFileManager))

        // Only these four directories are created here. The preferences folder and the per-session
        // and per-record folders are not created in init.
        versionDir.mkdirs()
        identificationDir.mkdirs()
        internalLogDir.mkdirs()
        sessionsDir.mkdirs()
    }

    /**
     * Removes only the .jpg frames in the record's video folder, so video.mp4 and config.txt stay
     * in place. A missing folder makes listFiles return null, which falls through to true, so a
     * record with no frames counts as success. map is eager and visits every frame before all
     * checks the results, so one failure does not stop the remaining deletions.
     */
    override fun deleteAllVideoFrames(sessionId: String, recordIndex: Int): Boolean {
        val frameDeletionSuccess = File(sessionsDir, "$sessionId${File.separator}records${File.separator}${recordIndex}")
            .let { File(it, "video") }
            .listFiles()
            ?.filter {
                it.name.endsWith(".jpg")
            }
            ?.map {
                try {
                    it.delete()
                } catch (e: Exception) {
                    // A thrown exception is logged and turned into false for that frame, which
                    // makes the overall result false.
                    Logger.privateD(32768L, "SessionRecordingStorage", {
                        "deleteAllVideoFrames(): failed to delete video frame, sessionId = $sessionId, recordIndex = $recordIndex, exception = $e"
                    })
                    return@map false
                }

                return@map true
            }
            ?.all { it } ?: true

        // Here the ids and the result go to DeleteVideoFramesLog, a dedicated log object, instead
        // of the lambda used by most other methods.
        Logger.privateD(32768L, "SessionRecordingStorage",
            DeleteVideoFramesLog(sessionId, recordIndex, frameDeletionSuccess))

        return frameDeletionSuccess
    }

    /**
     * Removes the visitor's whole folder, identification.txt included. Kotlin's deleteRecursively
     * also returns true when the path does not exist, so a visitor with no stored data reports
     * success; the same holds for deleteRecord, deleteSession and deleteInternalLog.
     */
    override fun deleteIdentification(visitorId: String): Boolean {
        val deleted = File(identificationDir, visitorId).deleteRecursively()

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "deleteIdentification(): visitorId = $visitorId, deleted = $deleted"
        })

        return deleted
    }

    /**
     * Removes one record folder with its record, metrics and wireframe files and its video folder.
     * The session folder and its other records stay.
     */
    override fun deleteRecord(sessionId: String, recordIndex: Int): Boolean {
        val deleted = File("${sessionsDir}${File.separator}${sessionId}${File.separator}records${File.separator}${recordIndex}")
            .deleteRecursively()

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "deleteRecord(): sessionId = $sessionId, recordIndex = $recordIndex, deleted = $deleted"
        })

        return deleted
    }

    /**
     * Removes the session's whole tree, every record included. Afterwards the id no longer appears
     * in getSessionIds or as a findOldestSessionId result.
     */
    override fun deleteSession(sessionId: String): Boolean {
        val deleted = File(sessionsDir, sessionId).deleteRecursively()

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "deleteSession(): sessionId = $sessionId, deleted = $deleted"
        })

        return deleted
    }

    /**
     * Record folders are named by their index, so each entry under records is parsed with toInt,
     * and a non-numeric name throws NumberFormatException. The list keeps listFiles order, which
     * is unsorted: folders 0, 1 and 2 may come back as [2, 0, 1]. A missing records folder yields
     * an empty list.
     */
    override fun getRecordIndexes(sessionId: String): List<Int> {
        val recordIndexes =
            File(sessionsDir, "$sessionId${File.separator}records").listFiles()?.map { it.name.toInt() }
                ?: emptyList()

        Logger.privateD(32768L, "SessionRecordingStorage", RecordIndexesLog(recordIndexes))

        return recordIndexes
    }

    /**
     * Only builds the path <record>/video/video.mp4 without touching disk. createVideoFile creates
     * this file and isVideoFileAvailable checks it, both through the same path.
     */
    override fun getVideoFile(sessionId: String, recordIndex: Int): File {
        return File(sessionsDir, "$sessionId${File.separator}records${File.separator}${recordIndex}")
            .let { File(it, "video") }
            .let { File(it, "video.mp4") }
    }

    /**
     * The folder that holds the numbered .jpg frames, with video.mp4 and config.txt beside them.
     */
    override fun getVideoImageDir(sessionId: String, recordIndex: Int): File {
        return File(sessionsDir, "$sessionId${File.separator}records${File.separator}${recordIndex}")
            .let { File(it, "video") }
    }

    /**
     * True only when the session folder and its records folder both exist and each lists at least
     * one entry. A missing folder gives null from listFiles, which becomes false.
     */
    override fun hasSessionData(sessionId: String): Boolean {
        val sessionDirHasData = File(sessionsDir, sessionId).listFiles()?.isNotEmpty() ?: false
        val recordDirHasData =
            File(sessionsDir, "$sessionId${File.separator}records").listFiles()?.isNotEmpty() ?: false

        val hasData = sessionDirHasData && recordDirHasData

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "hasSessionData(): sessionId = $sessionId, hasData = $hasData"
        })

        return hasData
    }

    /**
     * Existence is the only check; the file's size and content are not looked at.
     */
    override fun isVideoFileAvailable(sessionId: String, recordIndex: Int): Boolean {
        val available =
            File(sessionsDir, "$sessionId${File.separator}records${File.separator}${recordIndex}")
                .let { File(it, "video") }
                .let { File(it, "video.mp4") }
                .exists()

        Logger.privateD(
            32768L,
            "SessionRecordingStorage",
            {
                "isVideoFileAvailable(): sessionId = $sessionId, recordIndex = $recordIndex, available = $available"
            }
        )

        return available
    }

    /**
     * Checks wireframe.txt at the record root, the path that writeWireframe fills and
     * readWireframe reads.
     */
    override fun isWireframeFileAvailable(sessionId: String, recordIndex: Int): Boolean {
        val available = File(
                sessionsDir,
            "$sessionId${File.separator}records${File.separator}${recordIndex}"
        )
            .let { File(it, "wireframe.txt") }
            .exists()

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "isWireframeFileAvailable(): available = $available"
        })

        return available
    }

    /**
     * Reads the same path that writeIdentification writes. The returned text, possibly null, is
     * also passed to ReadIdentificationLog together with the visitor id.
     */
    override fun readIdentification(visitorId: String): String? {
        val json =
            storage.readText(
                File(
                    identificationDir,
                    "$visitorId${File.separator}identification.txt"
                )
            )

        Logger.privateD(32768L, "SessionRecordingStorage", ReadIdentificationLog(visitorId, json))

        return json
    }

    /**
     * metrics.txt sits at the record root next to record.txt and wireframe.txt. writeMetrics is
     * its only writer here.
     */
    override fun readMetrics(sessionId: String, recordIndex: Int): String? {
        val json = storage.readText(
            File(
                sessionsDir,
                "$sessionId${File.separator}records${File.separator}${recordIndex}"
            )
                .let { File(it, "metrics.txt") }
        )

        Logger.privateD(32768L, "SessionRecordingStorage", ReadMetricsLog(sessionId, recordIndex, json))

        return json
    }

    /**
     * Counterpart of writeRecord on record.txt. The JSON read here goes to ReadRecordLog together
     * with both ids.
     */
    override fun readRecord(sessionId: String, recordIndex: Int): String? {
        val json =
            storage.readText(
                File(
                    sessionsDir,
                    "$sessionId${File.separator}records${File.separator}${recordIndex}"
                ).let { File(it, "record.txt") }
            )

        Logger.privateD(32768L, "SessionRecordingStorage", ReadRecordLog(sessionId, recordIndex, json))

        return json
    }

    /**
     * config.txt lives inside the video folder, unlike the other text files, which sit at the
     * record root.
     */
    override fun readVideoConfig(sessionId: String, recordIndex: Int): String? {
        val json =
            storage.readText(
                File(sessionsDir, "$sessionId${File.separator}records${File.separator}$recordIndex")
                    .let { File(it, "video") }
                    .let { File(it, "config.txt") })

        Logger.privateD(32768L, "SessionRecordingStorage", ReadVideoConfigLog(sessionId, recordIndex, json))

        return json
    }

    /**
     * Wireframe data travels as raw bytes through readBytes and writeBytes, despite the .txt name.
     * The log line records only the ids, not the content.
     */
    override fun readWireframe(sessionId: String, recordIndex: Int): ByteArray? {
        val data = storage.readBytes(
            File(
                    sessionsDir,
                "$sessionId${File.separator}records${File.separator}${recordIndex}"
            ).let { File(it, "wireframe.txt") }
        )

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "readWireframe(): sessionId = $sessionId, recordIndex = $recordIndex"
        })

        return data
    }

    /**
     * Writes the single file kept for this visitor. deleteIdentification removes the whole folder
     * around it.
     */
    override fun writeIdentification(visitorId: String, identification: String): Boolean {
        val success =
            storage.writeText(
                    File(
                        identificationDir,
                    "$visitorId${File.separator}identification.txt"
                ),
                identification
            )

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "writeIdentification(): visitorId = $visitorId, success = $success"
        })

        return success
    }

    /**
     * Stores the metrics text at the path readMetrics reads. Calling this again for the same
     * record goes to that same file.
     */
    override fun writeMetrics(sessionId: String, recordIndex: Int, metrics: String): Boolean {
        val result = storage.writeText(
            File(
                    sessionsDir,
                    "$sessionId${File.separator}records${File.separator}${recordIndex}"
            )
                .let { File(it, "metrics.txt") }, metrics
        )

        Logger.privateD(
            32768L,
            "SessionRecordingStorage",
            {
                "writeMetrics(): sessionId = $sessionId, recordIndex = $recordIndex, success = $result"
            }
        )

        return result
    }

    /**
     * Stores the record JSON as record.txt at the record root, the file readRecord returns.
     */
    override fun writeRecord(sessionId: String, recordIndex: Int, recordJson: String): Boolean {
        val success =
            storage.writeText(
                    File(
                        sessionsDir,
                    "$sessionId${File.separator}records${File.separator}${recordIndex}"
                )
                    .let { File(it, "record.txt") }, recordJson
            )

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "writeRecord(): sessionId = $sessionId, recordIndex = $recordIndex, success = $success"
        })

        return success
    }

    /**
     * Because config.txt sits in the video folder, deleteAllVideoFrames keeps it through the .jpg
     * suffix filter, while deleteRecord removes it with the rest of the record.
     */
    override fun writeVideoConfig(sessionId: String, recordIndex: Int, config: String): Boolean {
        val result = storage.writeText(
            File(
                sessionsDir,
                "$sessionId${File.separator}records${File.separator}$recordIndex"
            )
                .let { File(it, "video") }
                .let { File(it, "config.txt") },
            config
        )

        Logger.privateD(
            32768L,
            "SessionRecordingStorage",
            {
                "writeVideoConfig(): sessionId = $sessionId, recordIndex = $recordIndex, success = $result"
            }
        )

        return result
    }

    /**
     * Each frame becomes <frameIndex>.jpg in the record's video folder. Writing the same index
     * twice replaces the earlier frame, since FileOutputStream truncates by default. Frames are
     * compressed as JPEG at quality 100.
     */
    override fun writeVideoFrame(
        sessionId: String,
        recordIndex: Int,
        frameIndex: Int,
        frame: Bitmap
    ): Boolean {
        val frameFile = File(
            sessionsDir,
            "$sessionId${File.separator}records${File.separator}${recordIndex}"
        )
            .let { File(it, "video") }
            .let { File(it, "${frameIndex}.jpg") }

        frameFile.createNewFileOnPath()

        // Only IOException is caught, which covers a FileNotFoundException raised when opening the
        // stream. use closes the stream whether compress finishes or throws.
        val success = try {
            FileOutputStream(frameFile).use {
                frame.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            true
        } catch (e: IOException) {
            false
        }


        // Uses privateV, as getFreeSpace and the storage-full checks do, and logs the frame's
        // pixel size, such as frame = 1080x1920.
        Logger.privateV(
            32768L,
            "SessionRecordingStorage",
            {
                "writeVideoFrame(): sessionId = $sessionId, recordIndex = $recordIndex, frameIndex = $frameIndex, success = $success, frame = ${frame.width}x${frame.height}"
            }
        )

        return success
    }

    /**
     * The byte array passes straight to storage.writeBytes; readWireframe gives it back through
     * readBytes.
     */
    override fun writeWireframe(
        sessionId: String,
        recordIndex: Int,
        wireframe: ByteArray
    ): Boolean {
        val success = storage.writeBytes(
            File(
                sessionsDir,
                "$sessionId${File.separator}records${File.separator}${recordIndex}"
            ).let { File(it, "wireframe.txt") }, wireframe
        )

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "writeWireframe(): sessionId = $sessionId, recordIndex = $recordIndex, success = $success"
        })

        return success
    }

    /**
     * Deletes leftovers of older storage layouts in the background.
     * Returns true only when there was nothing to delete.
     */
    fun cleanUpStorage(context: Context): Boolean {
        // deleted becomes true only on the empty branch. When any candidate is found, false is
        // returned whatever then happens to the files handed to DeleteFilesAction.
        var deleted = false

        (listOf(
            File("${rootDir}_2"),
            File(context.filesDir, "smartlook/2.0.0"),
            File(context.filesDir, "smartlook/1.8.0-native")
        ) +
                sessionRecordingDir.listFiles().orEmpty())
            .filter { file ->
                file.exists() &&
                        file != versionDir
            }
            .let {
                // Candidates are three legacy paths plus every entry in sessionRecordingDir except
                // versionDir. For example, when versionDir is 4e, a sibling folder 4 from the
                // non-encrypted layout is also scheduled for deletion. The first legacy path is
                // rootDir's own path with _2 appended, so it sits beside rootDir.
                if (it.isNotEmpty()) {
                    runOnBackgroundThread(DeleteFilesAction(ArrayList(it)))
                } else {
                    deleted = true
                }
            }

        return deleted
    }

    /**
     * This is the only place this class calls preferences.commit; the put and remove methods below
     * never call it themselves.
     */
    fun commitPreferences() {
        preferences.commit()
    }

    /**
     * Reuses getVideoFile, so the file created here is exactly the one isVideoFileAvailable
     * checks. The returned File is whatever createNewFileOnPath returns.
     */
    override fun createVideoFile(sessionId: String, recordIndex: Int): File {
        return getVideoFile(sessionId, recordIndex).createNewFileOnPath()
    }

    /**
     * Each settings delete method removes only its own key from preferences and touches no files.
     */
    override fun deleteApplicationDurationInBackground() {
        preferences.remove(APPLICATION_DURATION_IN_BACKGROUND)
    }

    override fun deleteApplicationStartTimestamp() {
        preferences.remove(APPLICATION_START_TIMESTAMP)
    }

    /**
     * Removes the whole internal_log folder, not just the file. Only init creates that folder
     * here, which is why writeInternalLog calls createNewFileOnPath before every write.
     */
    override fun deleteInternalLog(): Boolean {
        val deleted = internalLogDir.deleteRecursively()

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "deleteInternalLog(): deleted = $deleted"
        })

        return deleted
    }

    override fun deleteLastApplicationSettleTimestamp() {
        preferences.remove(LAST_APPLICATION_SETTLE_TIMESTAMP)
    }

    override fun deleteLastVisitorId() {
        preferences.remove(LAST_VISITOR_ID)
    }

    override fun deleteMaxVideoHeight() {
        preferences.remove(SERVER_MAX_VIDEO_HEIGHT)
    }

    override fun deleteServerAnalytics() {
        preferences.remove(SERVER_ANALYTICS)
    }

    override fun deleteServerBitRate() {
        preferences.remove(SERVER_BITRATE)
    }

    override fun deleteServerCheckTimeout() {
        preferences.remove(SERVER_CHECK_TIMEOUT)
    }

    override fun deleteServerFrameRate() {
        preferences.remove(SERVER_FRAMERATE)
    }

    override fun deleteServerInternalRenderingMode() {
        preferences.remove(SERVER_INTERNAL_RENDERING_MODE)
    }

    override fun deleteServerIsAllowedRecording() {
        preferences.remove(SERVER_IS_ALLOWED_RECORDING)
    }

    override fun deleteServerIsSensitive() {
        preferences.remove(SERVER_IS_SENSITIVE)
    }

    override fun deleteServerMaxRecordDuration() {
        preferences.remove(SERVER_MAX_RECORD_DURATION)
    }

    override fun deleteServerMaxSessionDuration() {
        preferences.remove(SERVER_MAX_SESSION_DURATION)
    }

    override fun deleteServerMobileData() {
        preferences.remove(SERVER_MOBILE_DATA)
    }

    override fun deleteServerRecordNetwork() {
        preferences.remove(SERVER_RECORD_NETWORK)
    }

    override fun deleteServerSessionTimeout() {
        preferences.remove(SERVER_SESSION_TIMEOUT)
    }

    override fun deleteServerSessionUrlPattern() {
        preferences.remove(SERVER_SESSION_URL_PATTERN)
    }

    override fun deleteServerStoreGroup() {
        preferences.remove(SERVER_STORE_GROUP)
    }

    override fun deleteServerVisitorUrlPattern() {
        preferences.remove(SERVER_VISITOR_URL_PATTERN)
    }

    override fun deleteServerWriterHost() {
        preferences.remove(SERVER_WRITER_HOST)
    }

    /**
     * Returns null when StorageUtils finds no oldest entry. Otherwise the entry's name is returned
     * as a session id, because sessionsDir holds one entry per session.
     */
    override fun findOldestSessionId(): String? = StorageUtils.findOldestFile(sessionsDir)?.name

    /**
     * Measured on rootDir and logged on every call, including the calls made by both storage-full
     * checks.
     */
    override fun getFreeSpace(): Long {
        val freeSpace = StorageUtils.getFreeSpace(rootDir)

        Logger.privateV(32768L, "SessionRecordingStorage", {
            "getFreeSpace(): freeSpace = $freeSpace"
        })

        return freeSpace
    }

    override fun getRootDirPath(): String {
        val path = rootDir.path

        Logger.privateV(32768L, "SessionRecordingStorage", {
            "getRootDirPath(): path = $path"
        })

        return path
    }

    /**
     * Every entry in sessionsDir counts as a session id; a missing folder gives an empty list
     * through orEmpty.
     */
    override fun getSessionIds(): List<String> {
        return sessionsDir.listFiles()?.map { it.name }.orEmpty().also {
            Logger.privateD(32768L, "SessionRecordingStorage", SessionIdsLog(it))
        }
    }

    override fun isInternalLogFileAvailable(): Boolean {
        return internalLogFile.exists().also {
            Logger.privateD(32768L, "SessionRecordingStorage", {
                "isInternalLogFileAvailable(): available = $it"
            })
        }
    }

    /**
     * Both full checks measure sessionsDir against the free space of rootDir and differ only in
     * thresholdSpace: 50 MB here and 1000 MB in isSessionStorageFull, with a 50 MB chunk in each.
     * The result is true when isWithinLimit returns false.
     */
    override fun isInternalLogStorageFull(): Boolean {
        val storageSpaceLimit = StorageSpaceLimit(sessionsDir, thresholdSpace = 50.MB, thresholdChunk = 50.MB)

        val isStorageFull = !storageSpaceLimit.isWithinLimit(getFreeSpace())

        Logger.privateV(32768L, "SessionRecordingStorage", {
            "isInternalLogStorageFull(): isStorageFull = $isStorageFull"
        })

        return isStorageFull
    }

    /**
     * A new StorageSpaceLimit is built on each call, so the limit is checked again against fresh
     * free space every time.
     */
    override fun isSessionStorageFull(): Boolean {
        val storageSpaceLimit = StorageSpaceLimit(sessionsDir, thresholdSpace = 1000.MB, thresholdChunk = 50.MB)

        val isStorageFull = !storageSpaceLimit.isWithinLimit(getFreeSpace())

        Logger.privateV(32768L, "SessionRecordingStorage", {
            "isSessionStorageFull(): isStorageFull = $isStorageFull"
        })

        return isStorageFull
    }

    /**
     * Each settings read returns a nullable value for its key. It uses the getter matching the
     * type its write method stores, such as getLong for putLong or getInt for putInt.
     */
    override fun readApplicationDurationInBackground(): Long? {
        return preferences.getLong(APPLICATION_DURATION_IN_BACKGROUND)
    }

    override fun readApplicationStartTimestamp(): Long? {
        return preferences.getLong(APPLICATION_START_TIMESTAMP)
    }

    /**
     * Reads the file that writeInternalLog fills. The text, possibly null, also goes to
     * ReadInternalLogLog.
     */
    override fun readInternalLog(): String? {
        return storage.readText(internalLogFile).also {
            Logger.privateD(32768L, "SessionRecordingStorage", ReadInternalLogLog(it))
        }
    }

    override fun readJobIdTable(): String? {
        return preferences.getString(JOB_ID_TABLE)
    }

    /**
     * The job id table and its last number are stored under two separate keys, as a String and an
     * Int.
     */
    override fun readJobIdTableLastNumber(): Int? {
        return preferences.getInt(JOB_ID_TABLE_LAST_NUMBER)
    }

    override fun readLastApplicationSettleTimestamp(): Long? {
        return preferences.getLong(LAST_APPLICATION_SETTLE_TIMESTAMP)
    }

    override fun readLastVisitorId(): String? {
        return preferences.getString(LAST_VISITOR_ID)
    }

    override fun readMaxVideoHeight(): Int? {
        return preferences.getInt(SERVER_MAX_VIDEO_HEIGHT)
    }

    override fun readSdkSettingKey(): String? {
        return preferences.getString(SDK_SETTING_KEY)
    }

    override fun readSdkSettingsSessionConfigurationStorage(): String? {
        return preferences.getString(SDK_SETTINGS_SESSION_CONFIGURATION_STORAGE)
    }

    override fun readSdkVideoSize(): String? {
        return preferences.getString(SDK_VIDEO_SIZE)
    }

    override fun readServerAnalytics(): Boolean? {
        return preferences.getBoolean(SERVER_ANALYTICS)
    }

    override fun readServerBitRate(): Int? {
        return preferences.getInt(SERVER_BITRATE)
    }

    override fun readServerCheckTimeout(): Long? {
        return preferences.getLong(SERVER_CHECK_TIMEOUT)
    }

    override fun readServerFrameRate(): Int? {
        return preferences.getInt(SERVER_FRAMERATE)
    }

    override fun readServerInternalRenderingMode(): String? {
        return preferences.getString(SERVER_INTERNAL_RENDERING_MODE)
    }

    override fun readServerIsAllowedRecording(): Boolean? {
        return preferences.getBoolean(SERVER_IS_ALLOWED_RECORDING)
    }

    override fun readServerIsSensitive(): Boolean? {
        return preferences.getBoolean(SERVER_IS_SENSITIVE)
    }

    override fun readServerMaxRecordDuration(): Int? {
        return preferences.getInt(SERVER_MAX_RECORD_DURATION)
    }

    override fun readServerMaxSessionDuration(): Int? {
        return preferences.getInt(SERVER_MAX_SESSION_DURATION)
    }

    override fun readServerMobileData(): Boolean? {
        return preferences.getBoolean(SERVER_MOBILE_DATA)
    }

    override fun readServerRecordNetwork(): Boolean? {
        return preferences.getBoolean(SERVER_RECORD_NETWORK)
    }

    override fun readServerSessionTimeout(): Long? {
        return preferences.getLong(SERVER_SESSION_TIMEOUT)
    }

    override fun readServerSessionUrlPattern(): String? {
        return preferences.getString(SERVER_SESSION_URL_PATTERN)
    }

    override fun readServerStoreGroup(): String? {
        return preferences.getString(SERVER_STORE_GROUP)
    }

    override fun readServerVisitorUrlPattern(): String? {
        return preferences.getString(SERVER_VISITOR_URL_PATTERN)
    }

    override fun readServerWriterHost(): String? {
        return preferences.getString(SERVER_WRITER_HOST)
    }

    /**
     * toMutableMap copies the stored map, so edits to the result are kept only once
     * writeSessionToVisitorMap stores them.
     */
    override fun readSessionToVisitorMap(): MutableMap<String, String>? {
        return preferences.getStringMap(SESSION_TO_VISITOR_MAP)?.toMutableMap()
    }

    /**
     * Each settings write stores its value under the same key that its read and delete
     * counterparts use.
     */
    override fun writeApplicationDurationInBackground(value: Long) {
        preferences.putLong(APPLICATION_DURATION_IN_BACKGROUND, value)
    }

    override fun writeApplicationStartTimestamp(value: Long) {
        preferences.putLong(APPLICATION_START_TIMESTAMP, value)
    }

    /**
     * append is passed through to writeText, which decides whether the text is added to the
     * existing content or replaces it. An exception from createNewFileOnPath or writeText is
     * caught, logged and turns success to false.
     */
    override fun writeInternalLog(internalLog: String, append: Boolean): Boolean {
        var success = true

        try {
            // Runs before every write, because deleteInternalLog removes the folder that init
            // created.
            internalLogFile.createNewFileOnPath()
            storage.writeText(internalLogFile, internalLog, append)
        } catch (e: Exception) {
            success = false

            Logger.privateD(32768L, "SessionRecordingStorage", {
                "writeInternalLog(): failed to write internal log, exception = $e"
            })
        }

        Logger.privateD(32768L, "SessionRecordingStorage", {
            "writeInternalLog(): success = $success"
        })

        return success
    }

    override fun writeJobIdTable(value: String) {
        preferences.putString(JOB_ID_TABLE, value)
    }

    override fun writeJobIdTableLastNumber(value: Int) {
        preferences.putInt(JOB_ID_TABLE_LAST_NUMBER, value)
    }

    override fun writeLastApplicationSettleTimestamp(value: Long) {
        preferences.putLong(LAST_APPLICATION_SETTLE_TIMESTAMP, value)
    }

    override fun writeLastVisitorId(value: String) {
        preferences.putString(LAST_VISITOR_ID, value)
    }

    override fun writeMaxVideoHeight(value: Int) {
        preferences.putInt(SERVER_MAX_VIDEO_HEIGHT, value)
    }

    override fun writeSdkSettingKey(value: String) {
        preferences.putString(SDK_SETTING_KEY, value)
    }

    override fun writeSdkSettingsSessionConfigurationStorage(value: String) {
        preferences.putString(SDK_SETTINGS_SESSION_CONFIGURATION_STORAGE, value)
    }

    override fun writeSdkVideoSize(value: String) {
        preferences.putString(SDK_VIDEO_SIZE, value)
    }

    override fun writeServerAnalytics(value: Boolean) {
        preferences.putBoolean(SERVER_ANALYTICS, value)
    }

    override fun writeServerBitRate(value: Int) {
        preferences.putInt(SERVER_BITRATE, value)
    }

    override fun writeServerCheckTimeout(value: Long) {
        preferences.putLong(SERVER_CHECK_TIMEOUT, value)
    }

    override fun writeServerFrameRate(value: Int) {
        preferences.putInt(SERVER_FRAMERATE, value)
    }

    override fun writeServerInternalRenderingMode(value: String) {
        preferences.putString(SERVER_INTERNAL_RENDERING_MODE, value)
    }

    override fun writeServerIsAllowedRecording(value: Boolean) {
        preferences.putBoolean(SERVER_IS_ALLOWED_RECORDING, value)
    }

    override fun writeServerIsSensitive(value: Boolean) {
        preferences.putBoolean(SERVER_IS_SENSITIVE, value)
    }

    override fun writeServerMaxRecordDuration(value: Int) {
        preferences.putInt(SERVER_MAX_RECORD_DURATION, value)
    }

    override fun writeServerMaxSessionDuration(value: Int) {
        preferences.putInt(SERVER_MAX_SESSION_DURATION, value)
    }

    override fun writeServerMobileData(value: Boolean) {
        preferences.putBoolean(SERVER_MOBILE_DATA, value)
    }

    override fun writeServerRecordNetwork(value: Boolean) {
        preferences.putBoolean(SERVER_RECORD_NETWORK, value)
    }

    override fun writeServerSessionTimeout(value: Long) {
        preferences.putLong(SERVER_SESSION_TIMEOUT, value)
    }

    override fun writeServerSessionUrlPattern(value: String) {
        preferences.putString(SERVER_SESSION_URL_PATTERN, value)
    }

    override fun writeServerStoreGroup(value: String) {
        preferences.putString(SERVER_STORE_GROUP, value)
    }

    override fun writeServerVisitorUrlPattern(value: String) {
        preferences.putString(SERVER_VISITOR_URL_PATTERN, value)
    }

    override fun writeServerWriterHost(value: String) {
        preferences.putString(SERVER_WRITER_HOST, value)
    }

    /**
     * Stores the whole map under the single key SESSION_TO_VISITOR_MAP; readSessionToVisitorMap
     * returns a mutable copy of it.
     */
    override fun writeSessionToVisitorMap(value: Map<String, String>) {
        preferences.putStringMap(SESSION_TO_VISITOR_MAP, value)
    }
}
