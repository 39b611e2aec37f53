/*
 * Collects debug data for a capture session. startCollectingSession prepares a session directory
 * and log files when at least one debug option is on. After that, every store, record and log
 * method runs only while the session is active and its own setting allows it. Most work goes to
 * small action objects that read and change this collector's shared state: the session storage
 * with its counters, the log files and the RTV containers. Image writes run on an IO coroutine
 * scope, and each file number is taken under a lock on sessionStorage.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DiagnosticStorage
import com.dramevik.capturesdk.ExtensionMarker
import com.dramevik.capturesdk.SessionStorage
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DataStoringType
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugOption
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage
import java.io.File
import morpho.urt.msc.mscengine.MSCEngine
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import morpho.rt.rtv.Container

/**
 * Implements ExtensionMarker by overriding startCollectingSession and storeImages.
 */
class URTDataCollector(
    val settings: DebugDataSettings,
    val captureMode: String,
    storagePathProvider: DiagnosticStorage
) : ExtensionMarker {
    var sessionActive = false
    /**
     * Scope on Dispatchers.IO for image writes, so callers of storeImages don't wait for JPEG
     * encoding or disk I/O.
     */
    val ioScope = CoroutineScope(Dispatchers.IO)
    lateinit var mscLogsFile: File
    lateinit var matcherLogsFile: File
    /**
     * Built from the settings and capture mode, then initialized in init; it holds the data and
     * session directories and the sessionIndex and fileIndex counters the actions use.
     */
    val sessionStorage = SessionStorage(
        storagePathProvider,
        settings.storingType,
        settings.dataDirectoryPath,
        captureMode
    )

    /**
     * For callers without a capture mode; it passes an empty one.
     */
    constructor(settings: DebugDataSettings, storagePathProvider: DiagnosticStorage) :
            this(settings, "", storagePathProvider)

    init {
        sessionStorage.initialize()
    }

    override fun startCollectingSession() {
        // If all four options are off, the method returns without creating directories or files
        // and leaves sessionActive as it was.
        val collectingEnabled = (settings.logLevel != LogLevel.DISABLE)
                || (settings.saveCapturedImages == DebugOption.ENABLED)
                || (settings.recordRtv == DebugOption.ENABLED)
                || (settings.recordPostmortemRtv == DebugOption.ENABLED)
        if (!collectingEnabled) {
            return
        }
        // Both counters restart at 1 on each session, so the first image is Image_<mode>_1.jpg and
        // the first face analytics file is Face_Analytics_1.data.
        sessionStorage.sessionIndex = 1
        sessionStorage.fileIndex = 1
        // The first storing type keeps all data in one fixed session directory
        val captureTimeStamp = if (sessionStorage.storingType.ordinal != 0) {
            // Other storing types get a new directory per session, named by the current time as
            // day.month.year and hour:minute:second.millis on a 12-hour clock.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            SimpleDateFormat("dd.MM.yyyy hh:mm:ss.SSS/").format(calendar.time)
        } else {
            "SingleSession/"
        }
        // Creates the directory and any missing parents before the log files are placed in it.
        sessionStorage.sessionDirectoryFile = File(sessionStorage.dataDirectory, captureTimeStamp).also { it.mkdirs() }
        mscLogsFile = File(
            sessionStorage.sessionDirectoryFile,
            "LowLevelLogs_${sessionStorage.captureMode}.txt"
        )
        // Under LAST_SESSION_ONLY a leftover log is deleted, so the append-mode log actions start
        // from an empty file; other types keep appending.
        if (mscLogsFile.exists() && sessionStorage.storingType == DataStoringType.LAST_SESSION_ONLY) {
            mscLogsFile.delete()
        }
        matcherLogsFile = File(sessionStorage.sessionDirectoryFile, "LowLevelLogs_matching.dat")
        if (matcherLogsFile.exists() && sessionStorage.storingType == DataStoringType.LAST_SESSION_ONLY) {
            matcherLogsFile.delete()
        }
        // Set last, once both lateinit log files are assigned, so no gated action reads them
        // uninitialized.
        sessionActive = true
    }

    /**
     * Runs the action synchronously only when a session is active and the given setting flag is
     * true; otherwise it does nothing and gives no signal.
     */
    fun runIfSessionActive(access: Boolean, action: ()->Unit) {
        if (sessionActive && access) {
            action()
        }
    }


    /**
     * Checks the gate on the caller's thread, then launches one coroutine that writes all the
     * images in order.
     */
    override fun storeImages(vararg images: IImage) =
        runIfSessionActive(settings.saveCapturedImages == DebugOption.ENABLED) {
            ioScope.launch {
                saveImages(images.toList())
            }
        }

    internal suspend fun saveImages(images: List<IImage>) {
        images.forEach { image ->
            image.toJPEG().also {
                // Only taking the name and bumping fileIndex is locked, so concurrent saveImages
                // coroutines don't take the same number while encoding and writing stay outside.
                // Example: with fileIndex 3 and captureMode "face", the image goes to
                // Image_face_3.jpg and fileIndex becomes 4.
                synchronized(sessionStorage) {
                    File(
                        sessionStorage.sessionDirectoryFile,
                        "Image_${sessionStorage.captureMode}_${sessionStorage.fileIndex}.jpg"
                    )
                        .also { ++sessionStorage.fileIndex }
                }
                    .let { file -> CaptureUtils.writeBytesToFile(file, it) }
            }
        }
    }


    /**
     * Both containers are set by the start actions; the regular one stays open until
     * stopRecordingRtv closes it.
     */
    lateinit var rtvRecordFile: Container
    lateinit var rtvPostmortemRecordFile: Container

    /**
     * Each RTV method builds a fresh action and runs it at once, gated by recordRtv or
     * recordPostmortemRtv; stopRecordingRtv reads the container stored by startRecordingRtvFile.
     */
    fun startRecordingRtvFile(engine: MSCEngine) =
        runIfSessionActive(settings.recordRtv == DebugOption.ENABLED) { StartRecordingRtvFileAction(this, engine)() }

    fun stopRecordingRtv(engine: MSCEngine) =
        runIfSessionActive(settings.recordRtv == DebugOption.ENABLED) { StopRecordingRtvAction(this, engine)() }

    fun startRecordingRtvPostMortemFile(engine: MSCEngine) =
        runIfSessionActive(settings.recordPostmortemRtv == DebugOption.ENABLED) {
            StartRecordingRtvPostMortemFileAction(this, engine)()
        }

    fun stopRecordingPostMortemRtv(engine: MSCEngine) =
        runIfSessionActive(settings.recordPostmortemRtv == DebugOption.ENABLED) {
            StopRecordingPostMortemRtvAction(engine)()
        }

    /**
     * Both log methods share the logLevel gate; each call opens the target file in append mode and
     * closes it again.
     */
    fun updateMscLogs(logLine: String) =
        runIfSessionActive(settings.logLevel != LogLevel.DISABLE) { UpdateMscLogsAction(this, logLine)() }

    fun updateMatcherLogs(data: ByteArray) =
        runIfSessionActive(settings.logLevel != LogLevel.DISABLE) { UpdateMatcherLogsAction(this, data)() }

    /**
     * Null images are ignored; any other image takes the same gated, asynchronous path as
     * storeImages.
     */
    fun collectImage(image: IImage?) {
        image?.let { storeImages(it) }
    }


}
