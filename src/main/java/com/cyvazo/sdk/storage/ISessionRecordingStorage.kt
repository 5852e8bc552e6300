/*
 * Declares the storage operations of session recording. It covers per-record files addressed by
 * session id and record index, per-visitor identification, an internal log, and single settings,
 * most with a read, a write and a delete. Every read returns a nullable type, so callers must
 * handle data that was never written. The file writes and file deletes return a Boolean, while the
 * setting writes and setting deletes return nothing. The listing methods return plain lists of
 * session ids and record indexes that callers can iterate to find what is stored.
 */
package com.cyvazo.sdk.storage

import android.graphics.Bitmap
import java.io.File

interface ISessionRecordingStorage {
    /**
     * Returns a File rather than a Boolean, so the caller gets the location of the record's video
     * file.
     */
    fun createVideoFile(sessionId: String, recordIndex: Int): File
    fun deleteAllVideoFrames(sessionId: String, recordIndex: Int): Boolean
    /**
     * Setting deletes such as this one return nothing, unlike the file deletes that return a
     * Boolean.
     */
    fun deleteApplicationDurationInBackground()
    fun deleteApplicationStartTimestamp()
    /**
     * Identification is keyed by visitor id, so deleting one visitor's entry is done by that same
     * id.
     */
    fun deleteIdentification(visitorId: String): Boolean
    fun deleteInternalLog(): Boolean
    fun deleteLastApplicationSettleTimestamp()
    /**
     * Clears a single setting, and its read then comes back null.
     */
    fun deleteLastVisitorId()
    fun deleteMaxVideoHeight()
    fun deleteRecord(sessionId: String, recordIndex: Int): Boolean
    fun deleteServerAnalytics()
    fun deleteServerBitRate()
    fun deleteServerCheckTimeout()
    fun deleteServerFrameRate()
    fun deleteServerInternalRenderingMode()
    fun deleteServerIsAllowedRecording()
    fun deleteServerIsSensitive()
    fun deleteServerMaxRecordDuration()
    fun deleteServerMaxSessionDuration()
    fun deleteServerMobileData()
    fun deleteServerRecordNetwork()
    fun deleteServerSessionTimeout()
    fun deleteServerSessionUrlPattern()
    fun deleteServerStoreGroup()
    fun deleteServerVisitorUrlPattern()
    fun deleteServerWriterHost()
    /**
     * Takes only the session id, so it covers every record index of that session at once.
     */
    fun deleteSession(sessionId: String): Boolean
    /**
     * The result is nullable, so callers must handle the case where there is no session id to
     * return.
     */
    fun findOldestSessionId(): String?
    fun getFreeSpace(): Long
    /**
     * Pairs with the per-record methods: each index returned here can be passed with the same
     * session id to them.
     */
    fun getRecordIndexes(sessionId: String): List<Int>
    /**
     * Returns a path String, while getVideoFile and getVideoImageDir return File objects.
     */
    fun getRootDirPath(): String
    fun getSessionIds(): List<String>
    fun getVideoFile(sessionId: String, recordIndex: Int): File
    fun getVideoImageDir(sessionId: String, recordIndex: Int): File
    /**
     * The availability and fullness checks return plain Booleans rather than nullable values.
     */
    fun hasSessionData(sessionId: String): Boolean
    fun isInternalLogFileAvailable(): Boolean
    fun isInternalLogStorageFull(): Boolean
    fun isSessionStorageFull(): Boolean
    fun isVideoFileAvailable(sessionId: String, recordIndex: Int): Boolean
    fun isWireframeFileAvailable(sessionId: String, recordIndex: Int): Boolean
    /**
     * Every read from here down to readWireframe returns a nullable type.
     */
    fun readApplicationDurationInBackground(): Long?
    fun readApplicationStartTimestamp(): Long?
    fun readIdentification(visitorId: String): String?
    fun readInternalLog(): String?
    fun readJobIdTable(): String?
    fun readJobIdTableLastNumber(): Int?
    fun readLastApplicationSettleTimestamp(): Long?
    fun readLastVisitorId(): String?
    fun readMaxVideoHeight(): Int?
    fun readMetrics(sessionId: String, recordIndex: Int): String?
    fun readRecord(sessionId: String, recordIndex: Int): String?
    fun readSdkSettingKey(): String?
    fun readSdkSettingsSessionConfigurationStorage(): String?
    fun readSdkVideoSize(): String?
    fun readServerAnalytics(): Boolean?
    fun readServerBitRate(): Int?
    fun readServerCheckTimeout(): Long?
    fun readServerFrameRate(): Int?
    fun readServerInternalRenderingMode(): String?
    fun readServerIsAllowedRecording(): Boolean?
    fun readServerIsSensitive(): Boolean?
    fun readServerMaxRecordDuration(): Int?
    fun readServerMaxSessionDuration(): Int?
    fun readServerMobileData(): Boolean?
    fun readServerRecordNetwork(): Boolean?
    fun readServerSessionTimeout(): Long?
    fun readServerSessionUrlPattern(): String?
    fun readServerStoreGroup(): String?
    fun readServerVisitorUrlPattern(): String?
    fun readServerWriterHost(): String?
    fun readSessionToVisitorMap(): MutableMap<String, String>?
    fun readVideoConfig(sessionId: String, recordIndex: Int): String?
    fun readWireframe(sessionId: String, recordIndex: Int): ByteArray?
    fun writeApplicationDurationInBackground(value: Long)
    /**
     * Setting writes such as this one return nothing, so callers get no success flag.
     */
    fun writeApplicationStartTimestamp(value: Long)
    /**
     * Stores the identification under the given visitor id, so different visitors keep separate
     * entries.
     */
    fun writeIdentification(visitorId: String, identification: String): Boolean
    /**
     * The append flag chooses between adding to the existing log and replacing it.
     */
    fun writeInternalLog(internalLog: String, append: Boolean): Boolean
    fun writeJobIdTable(value: String)
    /**
     * Takes an Int, written separately from the String table that writeJobIdTable stores.
     */
    fun writeJobIdTableLastNumber(value: Int)
    fun writeLastApplicationSettleTimestamp(value: Long)
    fun writeLastVisitorId(value: String)
    fun writeMaxVideoHeight(value: Int)
    /**
     * Per-record writes take the same session id and record index that the matching read and
     * delete methods use.
     */
    fun writeMetrics(sessionId: String, recordIndex: Int, metrics: String): Boolean
    fun writeRecord(sessionId: String, recordIndex: Int, recordJson: String): Boolean
    fun writeSdkSettingKey(value: String)
    fun writeSdkSettingsSessionConfigurationStorage(value: String)
    fun writeSdkVideoSize(value: String)
    fun writeServerAnalytics(value: Boolean)
    fun writeServerBitRate(value: Int)
    fun writeServerCheckTimeout(value: Long)
    fun writeServerFrameRate(value: Int)
    fun writeServerInternalRenderingMode(value: String)
    fun writeServerIsAllowedRecording(value: Boolean)
    fun writeServerIsSensitive(value: Boolean)
    fun writeServerMaxRecordDuration(value: Int)
    fun writeServerMaxSessionDuration(value: Int)
    fun writeServerMobileData(value: Boolean)
    fun writeServerRecordNetwork(value: Boolean)
    fun writeServerSessionTimeout(value: Long)
    fun writeServerSessionUrlPattern(value: String)
    fun writeServerStoreGroup(value: String)
    fun writeServerVisitorUrlPattern(value: String)
    fun writeServerWriterHost(value: String)
    /**
     * Takes a read-only Map, while readSessionToVisitorMap returns a MutableMap.
     */
    fun writeSessionToVisitorMap(value: Map<String, String>)
    fun writeVideoConfig(sessionId: String, recordIndex: Int, config: String): Boolean
    /**
     * The frame index adds a third level below session and record, so each frame of a record is
     * written on its own.
     */
    fun writeVideoFrame(sessionId: String, recordIndex: Int, frameIndex: Int, frame: Bitmap): Boolean
    /**
     * Wireframes are raw bytes, unlike the String records, metrics and configs.
     */
    fun writeWireframe(sessionId: String, recordIndex: Int, wireframe: ByteArray): Boolean
}
