/*
 * Hosts the camera preview in a FrameLayout and, in setUp, builds the capture pipeline for a use
 * case. It checks the license and timeout, creates a video recorder, timeout counter and resource
 * provider, and fixes an engine configuration for RemoteUseCase. The factory then makes a session,
 * image capture and capture state, which a callback registrar and an MscWrapper tie together.
 * setUp must run before start or stop, since both call the wrapper it assigns; each revalidates
 * the current LicenseManager license first. A supplied lifecycle is given to the wrapper and also
 * observed here, so the preview surface is destroyed on ON_DESTROY.
 */
package com.dramevik.capture.document.api

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dramevik.capture.document.utils.EXCEPTION_TIMEOUT_LESS_THAN_ZERO
import com.dramevik.capture.document.wrapper.MscCallbackRegistrar
import com.dramevik.capture.document.wrapper.MscWrapper
import com.dramevik.capture.document.wrapper.TimeoutCounter
import com.dramevik.capture.document.wrapper.options.CameraConfiguration
import com.dramevik.capture.document.wrapper.options.CaptureOptions as CaptureConfiguration
import com.dramevik.capture.document.wrapper.options.CaptureModeConfiguration as DocumentOptions
import com.dramevik.capture.document.wrapper.options.CaptureAdditionalOptions as EngineConfiguration
import com.dramevik.capture.document.wrapper.options.constants.CameraSide as CameraOrientation
import com.dramevik.capture.document.wrapper.options.constants.CaptureApp as CaptureMode
import com.dramevik.capture.document.wrapper.options.constants.DocumentScanType
import com.dramevik.capture.document.wrapper.options.constants.LogLevel
import com.dramevik.capture.document.wrapper.options.constants.OnOffState
import com.dramevik.capture.document.wrapper.options.constants.QualityLevel
import com.dramevik.capture.document.wrapper.options.constants.RecordingType
import com.dramevik.capture.document.wrapper.options.constants.SwitchState
import com.dramevik.capture.document.wrapper.network.CaptureFactory as CaptureComponentsFactory
import com.dramevik.capture.document.wrapper.network.PluginLoader as ResourceProvider
import com.dramevik.capture.document.wrapper.capture.DeviceInfoProvider
import com.dramevik.documentcapturesdk.msc_provider.R
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import morpho.urt.msc.mscengine.MorphoSurfaceView

/**
 * CaptureView is an implementation of [DocumentCapture] that will display the camera stream.
 * It provides several helper functions to control the capture process:
 * - start the capture when the Fragment/Activity is started
 * - stop the capture when the Fragment/Activity is stopped
 * - cancel the capture when the Fragment/Activity is destroyed
 * - validate the current license.
 */
class CaptureView : FrameLayout, DocumentCapture, LifecycleObserver {

    @Suppress("unused")
    companion object {
        const val TAG = "CaptureView"
    }

    /**
     * Moves only from NOT_INITIALIZED to INITIALIZED, which makes setUp do its work on the first
     * call alone.
     */
    private var initialize: InitializationState = InitializationState.NOT_INITIALIZED
    /**
     * Assigned at the end of setUp; calling start or stop earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wrapper: MscWrapper

    /**
     * Constructs a CaptureView with a valid context object.
     * @param context the context for the view.
     */
    constructor(context: Context) : super(context) {
        // Inflates the capture layout straight into this FrameLayout; every constructor does the
        // same, so code-built and XML-built views get identical children.
        inflate(context, R.layout.capture_view, this)
    }

    /**
     * Constructs a CaptureView with a valid context object.
     * @param context the context for the view.
     * @param attrs the set of attributes for the view.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.capture_view, this)
    }

    /**
     * Constructs a CaptureView with a valid context object.
     * @param context the context for the view.
     * @param attrs the set of attributes for the view.
     * @param defStyleAttr the default style attribute for the view.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.capture_view, this)
    }

    /**
     * The flag is set at entry, so any later call returns at once.
     */
    override fun setUp(useCase: CaptureUseCase, lifecycle: Lifecycle?) {

        if (initialize == InitializationState.INITIALIZED) {
            return
        }
        initialize = InitializationState.INITIALIZED

        // A null license or one that fails isValid throws LkmsInvalidLicenseException before any
        // component is created.
        validateLicense(license = LicenseManager.license)

        val factory = CaptureComponentsFactory(context = context)

        // Rejects zero and negative values, e.g. timeout = 0 throws, while the default 20 passes.
        if (useCase.timeout <= 0) {
            throw EXCEPTION_TIMEOUT_LESS_THAN_ZERO
        }

        val videoRecorder = factory.createVideoRecorder(
            useCase = useCase
        )

        // Counts down from the use case timeout in seconds, e.g. 20 with the default.
        val counter = TimeoutCounter(timeUntilTimeoutSeconds = useCase.timeout)

        val resourceProvider = ResourceProvider(context)

        // Only RemoteUseCase yields a configuration; any other subclass throws
        // UseCaseNotSupportedException, after the recorder and counter already exist.
        val configuration = when (useCase) {
            is RemoteUseCase -> {
                // Fixed document mode: DOC app, TRACK preset, GENERIC scan type, error-only
                // logging.
                val documentOptions = DocumentOptions(
                    app = CaptureMode.DOC,
                    preset = RecordingType.TRACK,
                    subpreset = DocumentScanType.GENERIC,
                    logLevel = LogLevel.ERROR
                )

                // Rear camera with the torch off.
                val cameraConfiguration = CameraConfiguration(
                    torch = SwitchState.OFF,
                    cameraSide = CameraOrientation.REAR
                )
                // The use case timeout is passed here too, so the engine and the TimeoutCounter
                // use the same value.
                val engineConfiguration = EngineConfiguration(
                    timeout = useCase.timeout,
                    200,
                    ocr = OnOffState.ON,
                    OnOffState.OFF,
                    OnOffState.OFF,
                    qualityLevel = QualityLevel.LOW_SPEED_HIGH_QUALITY
                )

                CaptureConfiguration(
                    captureConfiguration = documentOptions,
                    camera = cameraConfiguration,
                    additionalOptions = engineConfiguration
                )
            }
            else -> {
                throw UseCaseNotSupportedException("${useCase::class.simpleName} is not supported for this provider.")
            }
        }

        // The session is later passed as documentCaptureState to both the image capture and the
        // capture state, so the two share it.
        val session = factory.createSession(
            useCase = useCase,
            pluginLoader = resourceProvider,
            options = configuration,
            androidEnvironment = DeviceInfoProvider(context = context)
        )

        val imageCapture = factory.createImageCapture(
            documentController = videoRecorder,
            options = configuration,
            pluginLoader = resourceProvider,
            documentCaptureState = session
        )

        val captureState = factory.createCapture(
            useCase = useCase,
            timeoutCounter = counter,
            documentRecorderObj = videoRecorder,
            documentCaptureState = session
        )

        // Connects capture state, as the callback aggregator, to the image capture engine wrapper.
        val registrar =
            MscCallbackRegistrar(
                aggregator = captureState,
                mscEngineWrapper = imageCapture
            )

        // The wrapper gets its own Default-dispatcher scope for starting the preview.
        wrapper = MscWrapper(
            mscEngineWrapper = imageCapture,
            mscCallbackProvider = registrar,
            callbackAggregator = captureState,
            startPreviewScope = CoroutineScope(Dispatchers.Default)
        )

        // Without a lifecycle neither the wrapper nor this view observes anything, so
        // destroyPreview never runs on its own and start and stop must be called by hand.
        if (lifecycle != null) {
            wrapper.setLifecycle(lifecycle = lifecycle)
            lifecycle.addObserver(this)
        }

        // Runs last, after the lifecycle link, so the wrapper already holds it.
        wrapper.setUp()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroyPreview() {
        // Safe call: if no preview view with that id is found, nothing happens.
        findViewById<MorphoSurfaceView>(R.id.preview)?.onDestroy()
    }

    private fun validateLicense(license: DocumentSDKLicense?) {
        if (license == null || !license.isValid(context)) {
            throw LkmsInvalidLicenseException("Invalid license")
        }
    }

    @Throws(LkmsInvalidLicenseException::class)
    override fun start() {
        // Read again on every call, so a reset or a new activation since setUp is seen here.
        val license = LicenseManager.license
        validateLicense(license = license)
        wrapper.start()
    }

    @Throws(LkmsInvalidLicenseException::class)
    override fun stop() {
        val license = LicenseManager.license
        // Stopping also needs a valid license; an invalid one throws before wrapper.stop runs.
        validateLicense(license = license)
        wrapper.stop()
    }
}
