/*
 * Initializes a native MSC capture engine when the handler is built, then drives preview and
 * capture by setting engine parameters and triggering engine events. Construction resolves a
 * plugin asset path, optionally starts a log-writer thread fed by the engine's log callback, and
 * runs mscInit; a non-zero init code aborts construction. startPreview must succeed before
 * startCapture does anything, and stop, timeout and destroy all work through the shared
 * captureState and the two running flags. updateCaptureHandlerStatus derives the public status
 * from those flags, and every checked engine call reports failure through the subclass's
 * saveCaptureError before throwing.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.dramevik.capturesdk.CameraPreviewUnavailableException
import com.dramevik.capturesdk.CaptureCallbacks
import com.dramevik.capturesdk.CaptureOptionsBase
import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DeviceInfoProvider
import com.dramevik.capturesdk.DiagnosticStorage
import com.dramevik.capturesdk.LogFileWriter
import com.dramevik.capturesdk.MscCaptureOptions
import com.dramevik.capturesdk.MscEngineParameterApplier
import com.dramevik.capturesdk.PluginLister
import com.dramevik.capturesdk.PreviewFrameCollector
import com.dramevik.capturesdk.VideoDirectoryConfig
import com.dramevik.capturesdk.VideoEncodingOptions
import com.dramevik.capturesdk.VideoRecordingSettings
import com.dramevik.plugin.core.features.ConfigurationPluginLoader
import com.dramevik.plugin.core.features.InitBlockLoader
import com.dramevik.plugin.core.features.PluginLoader
import com.dramevik.plugin.core.features.configuration.face.FeatureConfigurator
import com.dramevik.plugin.core.features.validators.PluginVariant
import com.dramevik.plugin.core.features.validators.ValidPluginNames
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.dramevik.smartsdk.capture.msc.MscCameraPreview
import com.dramevik.smartsdk.video.VideoRecording
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.URTDataCollector
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.App
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureHandlerStatus
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.MscOverlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.IDocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.BioCaptureHandlerError
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingDeque
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.startCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import morpho.rt.rtv.Container
import morpho.rt.rtv.FileContainer
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.models.MSCLogCallback
import morpho.urt.msc.models.RTBuffer
import morpho.urt.msc.models.RTImage
import morpho.urt.msc.mscengine.MSCEngine
import morpho.urt.msc.mscengine.MorphoSurfaceView

/**
 * Subclasses supply saveCaptureError and decide, through their marker interfaces, whether frames
 * are collected for video and which options type captureSettings is cast to.
 */
abstract class AbstractCaptureHandler(
  val context: Context,
  var mscOptions: MscCaptureOptions,
  val captureSettings: ICaptureOptions,
  var engine: CaptureCallbacks
) : ICaptureHandler {

  /**
   * Assigned only in startPreview, so any frame-collection or stop path needs a prior startPreview
   * call on this handler.
   */
  lateinit var previewImageCollector: PreviewFrameCollector
  /**
   * Also assigned only in startPreview; each call points it at a new timestamped folder.
   */
  private lateinit var videoDirectory: File
  internal var videoRecordingReadyForGenerationListener: VideoRecordingReadyForGenerationListener? =
    null
  /**
   * Written only by updateCaptureHandlerStatus and returned as-is by getCaptureStatus.
   */
  private var captureHandlerStatus: CaptureHandlerStatus = CaptureHandlerStatus.STOP

  /**
   * Set from the preview coroutine's resumeWith and read from other threads, so the write must be
   * visible across threads.
   */
  @Volatile
  var isPreviewRunning: Boolean = false
  var isCaptureRunning: Boolean = false

  var initCaptureTime: Date? = null
  /**
   * Reset to 0 by startCapture and incremented by configureCaptureLogs(false).
   */
  var captures: Int = 0

  /**
   * Non-null only when the log level is not DISABLE; the engine log callback checks this before
   * queueing.
   */
  private var logQueue: BlockingQueue<String>? = null
  private var consumerThreadToFile: LogFileWriter? = null

  var containerReplay: Container? = null
  var containerRecFolder: Container? = null
  var containerRecPostMortemFolder: Container? = null
  /**
   * Moves IDLE to STARTED in startCapture, to STOPPED in stop, to FINISHED on timeout and to
   * DESTROYED in destroy; STOPPED never replaces FINISHED or DESTROYED.
   */
  var captureState = CaptureHandlerState.IDLE
  /**
   * Holds file names only, not paths, and is appended to without de-duplication.
   */
  var datFiles = mutableListOf<String>()
  /**
   * True once the collected frames have been handed to the video listener; stop then keeps the
   * collection instead of removing it.
   */
  var videoRecordingIsSent = false
  /**
   * The timeout callback arrives from the engine and is re-posted here so onCaptureTimeout runs on
   * the main thread.
   */
  var androidHandler: Handler = Handler(Looper.getMainLooper())
  /**
   * Property initializers run before the init block, so the session is created, and
   * getCaptureModeName evaluated, before any engine work.
   */
  val dataCollector = URTDataCollector(
    captureSettings.debugSettings,
    getCaptureModeName(),
    DiagnosticStorage(context)
  )
  var androidEnvironment: DeviceInfoProvider


  init {
    dataCollector.startCollectingSession()
    val licenseInfo = CaptureUtils.getLicenseInfo(context)
    androidEnvironment = DeviceInfoProvider(context, licenseInfo)
    val pluginVariant = PluginVariant.INIT_BLOCK
    // Built as an InitBlockLoader because the variant is INIT_BLOCK, which the cast below relies
    // on.
    var pluginLoader = pluginLoaderFactory(pluginVariant)
    // An asset path is resolved only for handlers outside the document, barcode and MRZ apps that
    // are not using the face lite plugin; loadInitBlock always returns true, so it never excludes
    // a handler.
    val assetPath = if (isNotDocumentHandler(mscOptions.app) && loadInitBlock() && !isUsingFaceLitePlugin()) {
      (pluginLoader as InitBlockLoader).providePluginAssetPath(isAlgorithmForced())
    } else {
      ""
    }
    // The writer thread must exist before mscInit, because the engine can call the log callback
    // during Init.
    if (captureSettings.debugSettings.logLevel != LogLevel.DISABLE) {
      logQueue = LinkedBlockingDeque()
      consumerThreadToFile = LogFileWriter(logQueue!!, dataCollector)
      consumerThreadToFile!!.start()
    }
    // A non-zero result makes construction throw; state flags are set only after a successful
    // init.
    val code = mscInit(context, mscOptions, assetPath)
    if (code != 0) {
      throw CaptureUtils.fromErrorCode(code)
    }
    isPreviewRunning = false
    isCaptureRunning = false
    updateCaptureHandlerStatus()

    // Records the name of the file at the init asset path, if there is one, alongside any names
    // added later by setDatFiles.
    addAlgorithmDatFileNameToAnalyticsList(assetPath)

  }

  /**
   * INIT_BLOCK wraps a ConfigurationPluginLoader in an InitBlockLoader; every other variant gets
   * the plain ConfigurationPluginLoader.
   */
  private fun pluginLoaderFactory(pluginVariant: PluginVariant): PluginLoader {
    return when (pluginVariant) {
      PluginVariant.INIT_BLOCK -> InitBlockLoader(
        ConfigurationPluginLoader(PluginLister(context), FeatureConfigurator(), pluginVariant)
      )
      else -> ConfigurationPluginLoader(PluginLister(context), FeatureConfigurator(), pluginVariant)
    }
  }

  /**
   * Runs after the camera preview initializes; engine must implement MscEngineParameterApplier for
   * the cast to succeed.
   */
  private fun applyCameraParameters() {
    mscOptions.cameraParameters.forEach { (engine as MscEngineParameterApplier).apply(it) }
    try {
      // An update failure here does not fail the preview start, but handleMSCResultCode has
      // already called saveCaptureError before throwing.
      mscTriggerEvent(MSC_EVENT_UPDATE_PARAMS)
    } catch (e: MSCException) {
      // A failed parameter update is ignored here
    }
  }

  /**
   * Called from mscInit right after Init; no update event is triggered here.
   */
  private fun applyCaptureParameters() {
    mscOptions.captureParameters.forEach { (engine as MscEngineParameterApplier).apply(it) }
  }

  /**
   * Walks the activity's content view tree breadth-first and returns the first MorphoSurfaceView
   * in that order. Example: if the root has child A, a group that holds a surface view, and child
   * B, itself a surface view, the visit order is root, A, B, A's child, so B is returned.
   */
  private fun findPreviewComponent(): MorphoSurfaceView {
    val activity = try {
      // A context that is not an Activity raises ClassCastException, which is turned into
      // IllegalArgumentException.
      context as Activity
    } catch (e: Exception) {
      throw IllegalArgumentException("Context passed to SDK does not belong to Activity")
    }
    val rootView: View = activity.window.decorView.findViewById(android.R.id.content)
    val mapQueue = ArrayList<View>()
    val queue = ArrayList<View>()
    queue.add(rootView)

    while (queue.isNotEmpty()) {
      val currentItem = queue.removeAt(0)
      mapQueue.add(currentItem)

      if (currentItem is ViewGroup) {
        for (i in 0 until currentItem.childCount) {
          queue.add(currentItem.getChildAt(i))
        }
      }
    }
    return mapQueue.find { it is MorphoSurfaceView } as MorphoSurfaceView?
      ?: throw IllegalStateException("There is no MorphoSurfaceView added to the layout.")
  }

  /**
   * The order matters: Init first, then setContext, capture parameters and the string parameter,
   * all of which need an engine instance.
   */
  private fun mscInit(context: Context, options: MscCaptureOptions, additionalAssetsBaseDir: String?): Int {
    try {
      Log.d(TAG, "Initializing MSC with options $options")
      val result = MSCEngine.Init(
        3,
        options.app.mscValue,
        options.preset.mscValue,
        options.subPreset.mscValue,
        additionalAssetsBaseDir,
        object : MSCLogCallback {
          // Runs on the engine's callback thread; the level argument is ignored and each message
          // gets a trailing newline before the writer thread drains it.
          override fun LogCallback(level: Int, logMessage: String?) {
            if (captureSettings.debugSettings.logLevel != LogLevel.DISABLE && logQueue != null) {
              logQueue!!.add(logMessage + "\n")
            }
          }
        },
        options.logLevel.level,
        options.featuresData
      )

      MSCEngine.getInstance().setContext(context)
      applyCaptureParameters()
      // setting the string parameter need to be after the MSC Init
      when (options.app.ordinal) {
        // Only for app ordinals 2 and 3 is the asset directory handed to the engine and the
        // settings update event fired.
        2, 3 -> {
          mscSetStringParameter(MSCEXT_PARAM_STRING_MSC_DIR, additionalAssetsBaseDir)
          mscTriggerEvent(MSCEXT_EVENT_LIVENESS_SETTINGS_UPDATE)
        }
        else -> {}
      }

      // The setting is in seconds and the engine takes milliseconds: 30 becomes 30000. Zero or
      // negative values leave the engine timeout untouched.
      if (captureSettings.captureTimeout > 0) {
        setMSCTimeout((captureSettings.captureTimeout * 1000L).toInt())
      }
      // Stops the capture when the engine reports a timeout
      addMSCTimeoutCallback()
      // The caller, the init block, throws if this code is non-zero.
      return result
    } catch (e: UnsatisfiedLinkError) {
      throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, e.toString())
    } catch (e: Exception) {
      throw MSCException(BioCaptureHandlerError.MSC_ERR_INIT.mscValue, e.toString())
    }
  }

  /**
   * Acts as a guard: it throws instead of returning false, so a true return only means the engine
   * instance exists.
   */
  fun isMSCInitialized(): Boolean {
    if (MSCEngine.getInstance() == null) {
      throw IllegalStateException("MSC has not been initialized")
    }
    return true
  }

  /**
   * Does nothing unless the state is STARTED. The state changes first, so a timeout callback
   * arriving meanwhile sees isStarted false and is ignored.
   */
  private fun stop() {
    if (isStarted) {
      changeToStoppedState()
      // RTV recording is stopped before the stop event reaches the engine.
      stopRecordingRTV()
      // The mock preference selects the same stop event variant that startCapture used to start.
      mscTriggerEvent(if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MSC_MOCK, false)) MSC_EVENT_MOCK_STOP else MSC_EVENT_CAPTURE_STOP)
      previewImageCollector.stop()
      // Frames already handed to the video listener are kept; otherwise the collection is
      // discarded.
      if (!videoRecordingIsSent) {
        previewImageCollector.removeCollection()
      }

      isCaptureRunning = false
      updateCaptureHandlerStatus()
      // Marks the diagnostic session inactive after the capture flags and status are updated.
      dataCollector.sessionActive = false
    }
  }

  /**
   * Sets the capture state to stopped unless it is finished or destroyed
   */
  fun changeToStoppedState() {
    if (isFinishedOrDestroyed.not()) {
      captureState = CaptureHandlerState.STOPPED
    }
  }

  private fun stopRecordingRTV() {
    dataCollector.stopRecordingRtv(MSCEngine.getInstance())
    dataCollector.stopRecordingPostMortemRtv(MSCEngine.getInstance())
  }

  /**
   * Appends to datFiles rather than replacing it, so repeated calls accumulate names.
   */
  fun setDatFiles(pluginVariant: PluginVariant) {
    val pluginLoader = pluginLoaderFactory(pluginVariant)

    val pluginAssetsPaths = pluginLoader.providePluginAssetsPaths()

    pluginAssetsPaths.forEach {
      val path = File(it)
      datFiles.add(path.name)
    }
  }

  private fun addAlgorithmDatFileNameToAnalyticsList(pluginPath: String?){
    // A null path adds nothing.
    pluginPath?.apply {
      val file = File(pluginPath)

      datFiles.add(file.name)
    }
  }

  private fun isNotDocumentHandler(app: App) = app != App.MSC_APP_DOC && app != App.MSC_APP_BARCODE && app != App.MSC_APP_MRZ

  /**
   * Only face handlers check the installed feature_configuration plugins; every other handler
   * reports false.
   */
  private fun isUsingFaceLitePlugin(): Boolean {
    return if (this is IFaceCaptureHandler) {
      PluginLister(context).listAvailablePlugins("feature_configuration")
        .contains(ValidPluginNames.FACE_LITE.pluginName)
    } else {
      false
    }
  }

  override fun setOverlay(overlay: Overlay) {
    isMSCInitialized()
    // Only app ordinals 2, 3, 7 and 8 map to an engine overlay parameter; for others the overlay
    // is only stored in settings and the update event still fires.
    when (mscOptions.app.ordinal) {
      2 -> mscSetInt32Parameter(MscOverlay.MSC_OVERLAY_FACE.mscValue, overlay.mscValue)
      3 -> mscSetInt32Parameter(MscOverlay.MSC_OVERLAY_FP.mscValue, overlay.mscValue)
      7 -> mscSetInt32Parameter(MscOverlay.MSC_OVERLAY_MRZ.mscValue, overlay.mscValue)
      8 -> mscSetInt32Parameter(MscOverlay.MSC_OVERLAY_DOC.mscValue, overlay.mscValue)
      else -> {}
    }
    // The settings are updated only after the engine accepted the parameter, since a rejected
    // parameter throws first.
    captureSettings.overlay = overlay

    mscTriggerEvent(MSC_EVENT_UPDATE_PARAMS)
  }

  override fun setTorch(torch: Torch) {
    isMSCInitialized()
    // Parameter, stored setting and update event follow the same order as in setOverlay.
    mscSetInt32Parameter(PARAM_INT32_LED, torch.mscValue)
    captureSettings.torch = torch

    mscTriggerEvent(MSC_EVENT_UPDATE_PARAMS)
  }

  override fun switchCamera(camera: Camera) {
    isMSCInitialized()
    // The stored camera changes only if the engine accepts the parameter.
    mscSetInt32Parameter(PARAM_INT32_CAMERA, camera.mscValue)
    captureSettings.camera = camera

    mscTriggerEvent(MSC_EVENT_UPDATE_PARAMS)
  }

  /**
   * Start capture
   */
  override fun startCapture() {
    // A no-op until startPreview's coroutine has succeeded and set isPreviewRunning.
    if (isPreviewRunning) {
      configureCaptureLogs(true)
      val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
      if (!sharedPreferences.getBoolean(MSC_MOCK, false)) {
        // Outside mock mode, both RTV recordings start before the capture start event.
        dataCollector.startRecordingRtvPostMortemFile(MSCEngine.getInstance())
        dataCollector.startRecordingRtvFile(MSCEngine.getInstance())

        mscTriggerEvent(MSC_EVENT_CAPTURE_START)
      } else {
        // In mock mode the replay file comes from preferences; a missing name makes setReplayRtv
        // throw before the mock start event.
        val replayFileName = sharedPreferences.getString(REPLAY_FILENAME, null)
        Log.d(TAG, "Replay file name: $replayFileName")
        setReplayRtv(replayFileName)
        mscTriggerEvent(MSC_EVENT_MOCK_START)
      }
      // Flags and state change only after the start event succeeded, because a failed event throws
      // first.
      isCaptureRunning = true
      captureState = CaptureHandlerState.STARTED
      updateCaptureHandlerStatus()
    }
  }

  /**
   * Configure new capture nr and capture time
   */
  fun configureCaptureLogs(resetCaptureNumber: Boolean) {
    // Example: with captures at 2, passing false gives 3 and passing true gives 0; the start time
    // is refreshed either way.
    captures = if (resetCaptureNumber) 0 else captures + 1
    initCaptureTime = Date()
  }

  /**
   * Returns true when the capture state equals STARTED
   */
  val isStarted: Boolean
    get() = captureState == CaptureHandlerState.STARTED

  /**
   * Returns true when the capture state equals STOPPED
   */
  fun isStopped() = captureState == CaptureHandlerState.STOPPED

  /**
   * Returns true when the capture state equals STOPPED, FINISHED or DESTROYED
   */
  fun isStoppedOrFinishedOrDestroyed() = captureState == CaptureHandlerState.STOPPED ||
    captureState == CaptureHandlerState.FINISHED ||
    captureState == CaptureHandlerState.DESTROYED

  /**
   * Stops the capture, saving it as aborted when it was started
   */
  override fun stopCapture() {
    // Only a started capture is recorded as aborted; stop itself also does nothing unless started.
    if (isStarted) {
      saveCaptureError(CaptureError.ABORTED)
    }
    stop()
  }

  /**
   * Saves the capture error
   */
  abstract fun saveCaptureError(captureError: CaptureError?)

  /**
   * Stops the capture without saving it as aborted
   */
  fun internalStopCapture() {
    // Used by the timeout path, which records its own error instead of ABORTED.
    stop()
  }

  /**
   * Returns true when the capture state equals FINISHED or DESTROYED
   */
  val isFinishedOrDestroyed: Boolean
    get() = captureState == CaptureHandlerState.FINISHED || captureState == CaptureHandlerState.DESTROYED

  fun setMSCTimeout(timeout: Int) {
    mscSetInt32Parameter(PARAM_INT32_TIMEOUT_MS, timeout)
  }

  /**
   * When timeout occurs, the following tasks are completed:
   * Stop adding new frames from the camera into collection
   * Pass the video recording to its listener
   * Stop the capture and mark it as finished
   */
  open fun onCaptureTimeout() {
    // Frames are handed off before stopping, because the hand-off sets videoRecordingIsSent and
    // stop then keeps the collection instead of removing it.
    try {
      stopCollectingCaptureFrames()
      internalStopCapture()
    } catch (e: MSCException) {
      // An engine failure still ends in FINISHED; saveCaptureError has already run once in
      // handleMSCResultCode.
      saveCaptureError(CaptureError.TECHNICAL_ISSUE)
    }
    // Overwrites the STOPPED state that stop set, so later stop and changeToStoppedState calls
    // leave it FINISHED.
    captureState = CaptureHandlerState.FINISHED
  }

  /**
   * On start starts saving frames
   */
  fun startCollectingFrames() {
    // Finger handlers never collect frames, and each collection start clears the sent flag.
    if (this is IFingerCaptureHandler) return
    videoRecordingIsSent = false
    if (isVideoRecordingEnable()) {
      previewImageCollector.start()
      // Called by the engine for each ready image; it reads the current camera image and stores it
      // in the collector.
      MSCEngine.getInstance().RegisterCallback(MSC_CALLBACK_IMAGE_READY, object : MSCCallback {
        override fun Callback() {
          val image: RTImage = MSCEngine.getInstance().GetImageParameter(PARAM_IMAGE_CAMERA)
          previewImageCollector.saveImage(image)
        }
      })
    }
  }

  /**
   * On stop stops saving frames
   */
  fun stopCollectingCaptureFrames() {
    // Returns early for finger handlers, so isVideoRecordingEnable never casts finger options.
    if (this is IFingerCaptureHandler) return
    previewImageCollector.stop()
    // A recording is built at most once per capture; with no listener registered, the flag stays
    // false and stop discards the frames.
    if (isVideoRecordingEnable() && !videoRecordingIsSent) {
      val options = VideoRecordingSettings(VideoEncodingOptions(), VideoDirectoryConfig(videoDirectory))
      val videoRecording = VideoRecording(previewImageCollector.frames, options)
      if (videoRecordingReadyForGenerationListener != null) {
        videoRecordingIsSent = true
        videoRecordingReadyForGenerationListener?.videoRecordingReadyForGeneration(videoRecording)
      }
    }
  }

  /**
   * Set and make protected images folder
   */
  private fun createVideoDirectory(): File {
    // Creates a subfolder, named by the current epoch milliseconds, inside the app-private images
    // directory; a failed mkdir is only logged.
    val cw = ContextWrapper(context)
    val directory = cw.getDir("images", Context.MODE_PRIVATE)
    val initialDirectory = File(directory, System.currentTimeMillis().toString())
    val initialDirectoryWasCreated = initialDirectory.mkdir()

    Log.d(TAG, "Video recording session directory: ${initialDirectory.absolutePath} created: $initialDirectoryWasCreated")
    return initialDirectory
  }

  /**
   * Set the callback on TIMEOUT MSC event to notify when MSC engine timeout occurred
   */
  fun addMSCTimeoutCallback() {
    // The engine callback is ignored unless a capture is started and the engine still exists.
    MSCEngine.getInstance().RegisterCallback(MSC_CALLBACK_MSC_TIMEOUT, object : MSCCallback {
      override fun Callback() {
        if (isStarted.not() ||
          MSCEngine.getInstance() == null
        ) {
          return
        }

        // Posting to the main looper defers onCaptureTimeout to the main thread.
        androidHandler.post(object : Runnable {
          override fun run() {
            onCaptureTimeout()
          }
        })
      }
    })
  }

  /**
   * The camera is initialized in a coroutine; success applies camera parameters, sets the running
   * flag and notifies onStarted, and failure reports onError with
   * CameraPreviewUnavailableException.
   */
  override fun startPreview(previewStatusListener: PreviewStatusListener) {
    isMSCInitialized()

    val preview = MscCameraPreview(engine)
    try {
      suspend {
        preview.initialize(mscOptions.cameraParameters)
      }.startCoroutine(object : Continuation<Unit> {
        override val context: CoroutineContext
          get() = Dispatchers.Default

        override fun resumeWith(result: Result<Unit>) {
          if (result.isSuccess) {
            applyCameraParameters()
            isPreviewRunning = true
            updateCaptureHandlerStatus()
            previewStatusListener.onStarted()
          } else {
            previewStatusListener.onError(CameraPreviewUnavailableException())
          }
        }
      })
    } catch (e: TimeoutCancellationException) {
      previewStatusListener.onError(CameraPreviewUnavailableException())
    }
    // The video directory and frame collector are replaced on every call, whatever the preview
    // outcome.
    videoDirectory = createVideoDirectory()
    previewImageCollector = PreviewFrameCollector(videoDirectory)
  }

  /**
   * Only a running preview is stopped; the flag changes after the engine accepts the stop event.
   */
  override fun stopPreview() {
    if (isPreviewRunning) {
      isMSCInitialized()
      mscTriggerEvent(MSC_EVENT_PREVIEW_STOP)
      isPreviewRunning = false
      updateCaptureHandlerStatus()
    }
  }

  /**
   * Searches the view tree on each call and changes view visibility, so it must run on the UI
   * thread.
   */
  fun hidePreview() {
    findPreviewComponent().visibility = View.INVISIBLE
  }

  fun showPreview() {
    findPreviewComponent().visibility = View.VISIBLE
  }

  override fun getCaptureStatus(): CaptureHandlerStatus {
    return captureHandlerStatus
  }

  /**
   * Both flags give CAPTURE, preview alone gives PREVIEW, and capture alone or neither gives STOP.
   */
  fun updateCaptureHandlerStatus() {
    captureHandlerStatus = if (isPreviewRunning || isCaptureRunning) {
      if (isPreviewRunning && isCaptureRunning) {
        CaptureHandlerStatus.CAPTURE
      } else if (isPreviewRunning && !isCaptureRunning) {
        CaptureHandlerStatus.PREVIEW
      } else {
        CaptureHandlerStatus.STOP
      }
    } else {
      CaptureHandlerStatus.STOP
    }
  }

  /**
   * Each setter routes the engine's return code through handleMSCResultCode, so a non-zero code
   * saves TECHNICAL_ISSUE and throws.
   */
  fun mscSetStringParameter(id: Int, s: String?) {
    Log.d(TAG, "Setting string parameter $id value $s")
    handleMSCResultCode(MSCEngine.getInstance().SetStringParameter(id, s))
  }

  fun mscSetInt32Parameter(id: Int, i: Int) {
    handleMSCResultCode(MSCEngine.getInstance().SetInt32Parameter(id, i))
  }

  fun mscSetPointerParameter(id: Int, p: Long) {
    handleMSCResultCode(MSCEngine.getInstance().SetPointerParameter(id, p))
  }

  fun mscSetBufferParameter(id: Int, buffer: RTBuffer) {
    handleMSCResultCode(MSCEngine.getInstance().SetBufferParameter(id, buffer))
  }

  /**
   * A null name throws the error for code -1. Any earlier replay container is closed before the
   * new one opens, and its native handle is passed to the engine.
   */
  fun setReplayRtv(fileName: String?) {
    if (fileName == null) {
      throw CaptureUtils.fromErrorCode(-1)
    }
    containerReplay?.Close()
    containerReplay = FileContainer(fileName, true, true)
    mscSetPointerParameter(PARAM_POINTER_RTV_REPLAY, containerReplay!!.nativeHandle)
  }

  /**
   * Unlike the setters, this checks for a missing engine and returns the raw value without
   * checking a result code.
   */
  fun mscGetIntParameter(id: Int): Int {
    if (MSCEngine.getInstance() == null) {
      throw IllegalStateException("MSCEngine is null")
    }
    return MSCEngine.getInstance().GetInt32Parameter(id)
  }

  fun mscTriggerEvent(id: Int) {
    val result = MSCEngine.getInstance().TriggerEvent(id)
    // Stop event results are not checked, so stop and destroy continue even when the engine
    // rejects them.
    if (id == MSC_EVENT_CAPTURE_STOP || id == MSC_EVENT_MOCK_STOP) {
      // The result of the stop events is not checked
    } else {
      handleMSCResultCode(result)
    }
  }

  /**
   * The error is saved before throwing, so the subclass records TECHNICAL_ISSUE even when a caller
   * catches the exception.
   */
  fun handleMSCResultCode(result: Int) {
    if (result != 0) {
      saveCaptureError(CaptureError.TECHNICAL_ISSUE)
      throw CaptureUtils.fromErrorCode(result)
    }
  }

  private fun isVideoRecordingEnable(): Boolean {
    // Document handlers read document options; any other handler's settings are cast to face
    // options.
    val videoOptions =
      if (this is IDocumentCaptureHandler) {
        (captureSettings as IDocumentCaptureOptions).videoRecordingOptions
      } else {
        (captureSettings as IFaceCaptureOptions).videoRecordingOptions
      }
    return videoOptions.recordingEnable
  }

  fun isDestroyed() = captureState == CaptureHandlerState.DESTROYED

  /**
   * Closes the engine, the log writer thread and the RTV containers
   */
  override fun destroy() {
    // The state check makes a second call a no-op; the state is set to DESTROYED before any engine
    // work.
    if (!isDestroyed()) {
      captureState = CaptureHandlerState.DESTROYED
      if (MSCEngine.getInstance() != null) {
        if (isStoppedOrFinishedOrDestroyed().not()) {
          stopRecordingRTV()
          mscTriggerEvent(MSC_EVENT_CAPTURE_STOP)
          mscTriggerEvent(MSC_EVENT_PREVIEW_STOP)
        }
        // Closes the engine whenever an instance exists.
        MSCEngine.getInstance().Close()
      }
      if (consumerThreadToFile != null) {
        // Interrupting ends the log writer thread; clearing the field keeps a later call from
        // interrupting it again.
        consumerThreadToFile!!.interrupt()
        consumerThreadToFile = null
      }
      // Every RTV container is closed if it was ever opened.
      containerRecFolder?.Close()
      containerReplay?.Close()
      containerRecPostMortemFolder?.Close()
    }
  }

  override fun forceCapture() {
    isMSCInitialized()
    // Checks for an engine first, then asks it to analyze the current frame right away.
    mscTriggerEvent(MSCEXT_EVENT_FORCE_FRAME_ANALYSIS)
  }

  /**
   * Evaluated during construction to label the diagnostic session; unknown option types get a
   * fixed fallback name.
   */
  private fun getCaptureModeName() = when (this.captureSettings) {
    is IFaceCaptureOptions -> captureSettings.liveness.name
    is IFingerCaptureOptions -> captureSettings.bioCaptureMode.name
    is IDocumentCaptureOptions -> captureSettings.documentCaptureMode.name
    else -> "UnknownCaptureMode"
  }

  /**
   * True only for options deriving from CaptureOptionsBase; passed to the init-block loader when
   * it picks the asset path.
   */
  private fun isAlgorithmForced() = captureSettings is CaptureOptionsBase

  private fun loadInitBlock() = true

  companion object {
    /**
     * Runs once when the class is first used; load failures are ignored here and reappear in
     * mscInit as an init error.
     */
    init {
      try {
        System.loadLibrary("c++_shared")
        System.loadLibrary("mscengine")
        System.loadLibrary("rtv")
      } catch (e: UnsatisfiedLinkError) {
        // loading failures are ignored
      }
    }

    private val TAG = AbstractCaptureHandler::class.java.simpleName
    private const val LOG_MSC_TAG = "[MSC_LOG]"

    /**
     * Keys read from the default shared preferences to choose mock mode and its replay file.
     */
    private const val MSC_MOCK = "MSC_MOCK"
    private const val REPLAY_FILENAME = "REPLAY_FILENAME"

    /**
     * Parameter, callback and event identifiers passed unchanged to the MSCEngine calls above.
     */
    private const val PARAM_INT32_TIMEOUT_MS = 196609
    private const val PARAM_POINTER_RTV_REPLAY = 196871
    private const val PARAM_INT32_CAMERA = 197377
    private const val PARAM_INT32_LED = 197378
    private const val MSCEXT_PARAM_STRING_MSC_DIR = 197901
    private const val PARAM_IMAGE_CAMERA = 198145

    private const val MSC_CALLBACK_MSC_TIMEOUT = 262145
    private const val MSC_CALLBACK_IMAGE_READY = 262401

    private const val MSC_EVENT_CAPTURE_START = 327681
    private const val MSC_EVENT_CAPTURE_STOP = 327682
    private const val MSCEXT_EVENT_LIVENESS_SETTINGS_UPDATE = 327686
    private const val MSCEXT_EVENT_FORCE_FRAME_ANALYSIS = 327687
    private const val MSC_EVENT_MOCK_START = 327942
    private const val MSC_EVENT_MOCK_STOP = 327943
    private const val MSC_EVENT_UPDATE_PARAMS = 328449
    private const val MSC_EVENT_PREVIEW_STOP = 328450
  }
}
