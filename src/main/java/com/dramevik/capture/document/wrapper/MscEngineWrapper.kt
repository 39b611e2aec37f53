/*
 * Drives the native MSC engine for document capture. The constructor loads the native libraries,
 * closes any engine instance still open, initialises the engine from the capture configuration and
 * feature buffers, and starts the debug collector. startPreview applies the camera and additional
 * options and then starts the preview. startCapture sets the per-page detector and document-format
 * parameters, then starts either a live capture or a replay chosen by the ReplayController built
 * from the default shared preferences. Every set or trigger passes the engine's result code
 * through checkResult, so a non-zero code surfaces as an exception from the public method. Engine
 * log messages reach the DebugLogger through LogCallbackAdapter and onLog.
 */
package com.dramevik.capture.document.wrapper

import android.content.Context
import android.preference.PreferenceManager
import com.dramevik.capture.document.wrapper.network.PluginLoader
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.debug.ReplayController
import com.dramevik.capture.document.wrapper.debug.DebugLogger
import com.dramevik.capture.document.wrapper.error.MscErrorType
import com.dramevik.capture.document.wrapper.error.MscException
import com.dramevik.capture.document.wrapper.options.CaptureModeConfiguration
import com.dramevik.capture.document.wrapper.options.CaptureOptions
import com.dramevik.capture.document.wrapper.options.constants.CaptureCommand
import com.dramevik.capture.document.wrapper.options.constants.FeatureMode
import com.dramevik.capture.document.wrapper.options.constants.IdCardVersion
import com.dramevik.capture.document.wrapper.options.constants.ParameterKey
import com.dramevik.capture.document.wrapper.utils.AndroidLogger
import com.dramevik.capture.document.wrapper.utils.toMillis
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.models.MSCInfo
import morpho.urt.msc.models.RTBuffer
import morpho.urt.msc.models.RTImage
import morpho.urt.msc.mscengine.MSCEngine

internal open class MscEngineWrapper(
    context: Context,
    private val options: CaptureOptions,
    private val urtCollector: DebugLogger,
    private val pluginLoader: PluginLoader,
    private val documentCaptureState: DocumentCaptureState
) {

    /**
     * Obtained once, while the property initialisers run and before the init block; all later
     * engine calls use this reference.
     */
    private val engine = MSCEngine.getInstance()
    /**
     * Assigned in init; its isMockEnabled flag selects between replay and live capture in both
     * startCapture and stopCapture.
     */
    private val prefsStore: ReplayController

    init {
        // Loaded first so the native calls below have their implementations; System.loadLibrary
        // throws UnsatisfiedLinkError when a library cannot be found.
        loadNativeLibraries()
        // Close any engine instance that is still open before initializing.
        if (MSCEngine.getInstance() != null) {
            MSCEngine.getInstance().Close()
        }
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        prefsStore = ReplayController(sharedPreferences)
        // An MscException here is only logged, so construction still completes when engine
        // initialisation fails.
        try {
            applyCoreParams(context, options.captureConfiguration)
        } catch (e: MscException) {
            logError(TAG, e)
        }
    }

    @Throws(MscException::class)
    open fun startPreview() {
        AndroidLogger.d(TAG, "Start preview")
        val additionalOptions = options.additionalOptions
        AndroidLogger.d(TAG, "Setting up additional params: $additionalOptions")
        // Each optional setting is sent only when it is non-null, otherwise the engine keeps its
        // own value; the timeout and camera settings below are always sent.
        additionalOptions.ocr?.let { ocr ->
            setIntParameter(ParameterKey.OCR, ocr.code)
        }
        additionalOptions.rectification?.let { rectification ->
            setIntParameter(ParameterKey.RECTIFICATION, rectification.code)
        }
        additionalOptions.qualityLevel?.let { qualityLevel ->
            setIntParameter(ParameterKey.QUALITY_LEVEL, qualityLevel.code)
        }
        additionalOptions.shootStill?.let { shootStill ->
            setIntParameter(ParameterKey.SHOOT_STILL, shootStill.code)
        }
        additionalOptions.minDPI?.let { minDPI ->
            minDPI.toInt()
            setIntParameter(ParameterKey.MIN_DPI, minDPI.toInt())
        }
        // Converted to milliseconds with toMillis, then narrowed to Int for the 32-bit parameter.
        val timeout = additionalOptions.timeout.toMillis().toInt()
        setIntParameter(ParameterKey.TIMEOUT, timeout)
        val camera = options.camera
        AndroidLogger.d(TAG, "Setting up camera: $camera")
        // The camera side is set first, then the torch code is applied through one
        // APPLY_CAMERA_ACTION trigger and the action value 10 through a second, all before
        // START_PREVIEW.
        setIntParameter(ParameterKey.CAMERA_SELECTION, camera.cameraSide.code)
        setIntParameter(ParameterKey.CAMERA_ACTION, camera.torch.code)
        triggerEvent(CaptureCommand.APPLY_CAMERA_ACTION)
        setIntParameter(ParameterKey.CAMERA_ACTION, 10)
        triggerEvent(CaptureCommand.APPLY_CAMERA_ACTION)
        triggerEvent(CaptureCommand.START_PREVIEW)
    }

    @Throws(MscException::class)
    open fun startCapture(documentType: DocumentType, documentPageConfiguration: DocumentPageConfiguration) {
        // The page's ESF mode is used only when the face-id plugin is present; otherwise ESF is
        // forced to DISABLED, whatever the page configuration says.
        val esfMode = if (pluginLoader.hasFaceIdPlugin) {
            documentPageConfiguration.esfDetector.detectorModeValue()
        } else {
            FeatureMode.DISABLED.code
        }
        setIntParameter(ParameterKey.FEATURE_ESF, esfMode)
        // Used as an expression, this when must be exhaustive, so a new DocumentType value fails
        // to compile here until it is mapped.
        val idVersion = when (documentType) {
            DocumentType.ID -> IdCardVersion.ID
            DocumentType.ID1 -> IdCardVersion.ID1
            DocumentType.ID2 -> IdCardVersion.ID2
            DocumentType.ID3 -> IdCardVersion.ID3
        }
        setIntParameter(ParameterKey.DOCUMENT_FORMAT, idVersion.code)
        setIntParameter(ParameterKey.FEATURE_MRZ, documentPageConfiguration.mrzDetector.detectorModeValue())
        setIntParameter(ParameterKey.FEATURE_PDF417, documentPageConfiguration.pdf417Detector.detectorModeValue())
        // Stored only after every detector and format parameter was accepted; any earlier failure
        // throws before this point.
        documentCaptureState.setPageConfiguration(documentPageConfiguration)
        if (prefsStore.isMockEnabled) {
            AndroidLogger.d(TAG, "Start Replay Capture")
            AndroidLogger.d(TAG, "Set Rtv Handler")
            // openReplay has to run before getReplayFile. A null file throws the
            // PARAMETER_NOT_FOUND error after the detector and format parameters are already
            // applied, and START_REPLAY is never triggered.
            prefsStore.openReplay()
            val replayFile = prefsStore.getReplayFile()
            if (replayFile != null) {
                val key = ParameterKey.REPLAY_RTV
                val nativeHandle = replayFile.nativeHandle
                AndroidLogger.d(TAG, "Setting parameter: ${key.name} to: $nativeHandle")
                checkResult(engine.SetPointerParameter(key.code, nativeHandle))
            } else {
                throw toSdkError(MscErrorType.PARAMETER_NOT_FOUND.code)
            }
            triggerEvent(CaptureCommand.START_REPLAY)
        } else {
            AndroidLogger.d(TAG, "Start capture")
            triggerEvent(CaptureCommand.START_CAPTURE)
        }
    }

    /**
     * Maps a detector setting to the engine's feature mode: OPTIONAL becomes ENABLED, MANDATORY
     * becomes MANDATORY and DISABLED becomes DISABLED.
     */
    private fun DetectorType.detectorModeValue(): Int {
        return when (this) {
            DetectorType.OPTIONAL -> FeatureMode.ENABLED.code
            DetectorType.MANDATORY -> FeatureMode.MANDATORY.code
            DetectorType.DISABLED -> FeatureMode.DISABLED.code
        }
    }

    @Throws(MscException::class)
    private fun applyCoreParams(
        context: Context,
        captureConfig: CaptureModeConfiguration
    ) {
        AndroidLogger.d(TAG, "Setting up core params: $captureConfig")
        val app = captureConfig.app.code
        val preset = captureConfig.preset.code
        val subpreset = captureConfig.subpreset.code
        // The Init result is checked only after the version name is read and stored, so
        // documentCaptureState gets the version even when Init returned an error.
        val result: Int = MSCEngine.Init(
            3,
            app,
            preset,
            subpreset,
            null,
            LogCallbackAdapter { level, message ->
                onLog(level, message)
            },
            captureConfig.logLevel.code,
            pluginLoader.loadFeatureBuffers()
        )
        val mscVersion: MSCInfo = MSCEngine.getMSCVersion()
        val versionName: String = mscVersion.versionName
        documentCaptureState.setVersionName(versionName)
        checkResult(result)
        // Reached only when Init returned 0; otherwise checkResult has already thrown, so the
        // context is never set and the collector never started.
        engine.setContext(context)
        urtCollector.start()
    }

    private fun triggerEvent(command: CaptureCommand) {
        AndroidLogger.d(TAG, "Triggering ${command.name} event.")
        checkResult(engine.TriggerEvent(command.code))
    }

    private fun setIntParameter(key: ParameterKey, value: Int) {
        AndroidLogger.d(TAG, "Setting parameter: ${key.name} to: $value")
        checkResult(engine.SetInt32Parameter(key.code, value))
    }

    private fun loadNativeLibraries() {
        System.loadLibrary("mscengine")
        System.loadLibrary("rtv")
        System.loadLibrary("MorphoImageConvert")
    }

    // Any non-zero engine result code is turned into an exception.
    private fun checkResult(mscError: Int) {
        // For example, 0 returns normally, while any other code such as 5 throws the error built
        // by toSdkError(5).
        if (mscError != 0) {
            throw toSdkError(mscError)
        }
    }

    private fun onLog(level: Int, message: String) {
        // Each line is tagged with the log level configured in options, not with the level the
        // engine passed.
        urtCollector.log("[${options.captureConfiguration.logLevel}] message: $message")
    }

    @Throws(MscException::class)
    open fun destroy() {
        AndroidLogger.d(TAG, "Destroying")
        // A non-zero Close result throws here, so urtCollector.stop is not reached in that case.
        checkResult(engine.Close())
        urtCollector.stop()
    }

    fun registerCallback(parameterId: Int, onCallback: MSCCallback) {
        engine.RegisterCallback(parameterId, onCallback)
    }

    fun logError(tag: String, exception: Exception) {
        AndroidLogger.e(tag, exception.toString(), exception)
    }

    /**
     * Unlike the setters, these getters return engine values without checkResult; the nullable
     * ones can return null.
     */
    fun getBufferParameter(parameterId: Int): RTBuffer? {
        return engine.GetBufferParameter(parameterId)
    }

    fun getDoubleParameter(parameterId: Int): Double {
        return engine.GetDoubleParameter(parameterId)
    }

    fun getImageParameter(parameterId: Int): RTImage? {
        return engine.GetImageParameter(parameterId)
    }

    fun getInt32Parameter(parameterId: Int): Int {
        return engine.GetInt32Parameter(parameterId)
    }

    fun getStringParameter(parameterId: Int): String? {
        return engine.GetStringParameter(parameterId)
    }

    fun setTimeout(timeout: Int) {
        // This goes through setIntParameter, so a rejected value throws like the other setters.
        setIntParameter(ParameterKey.TIMEOUT, timeout)
    }

    @Throws(MscException::class)
    open fun stopPreview() {
        AndroidLogger.d(TAG, "Stop preview")
        triggerEvent(CaptureCommand.STOP_PREVIEW)
    }

    @Throws(MscException::class)
    open fun stopCapture() {
        // The branch is chosen by reading isMockEnabled again at stop time, not from what
        // startCapture did. In replay mode prefsStore is closed only after STOP_REPLAY succeeds,
        // and stays open if that trigger throws.
        if (prefsStore.isMockEnabled) {
            AndroidLogger.d(TAG, "Stop Replay Capture")
            triggerEvent(CaptureCommand.STOP_REPLAY)
            prefsStore.close()
        } else {
            AndroidLogger.d(TAG, "Stop capture")
            triggerEvent(CaptureCommand.STOP_CAPTURE)
        }
    }

    companion object {
        private const val TAG = "MscEngineWrapper"
    }
}
