/*
 * Runs one remote document capture session. It loads settings, configures the capture manager,
 * video recorder and feature rules, collects one image per document side, uploads images and video
 * with retries, and asks the session service to adjudicate the result. Control starts in
 * setCaptureManager, goes through startSessionFlow and startWithSettings, then onCaptureEvent for
 * each page, then approveImages, and ends in launchAdjudication. Mutable state such as images,
 * retryCount, currentSettings and the job references is shared by the callbacks and by coroutines
 * on the IO, Default and Main dispatchers. attachAggregator must run before setCaptureManager,
 * because loading settings and reporting failures both use the lateinit aggregator.
 */
package com.dramevik.capture.document.wrapper.adjudication

import android.content.pm.PackageManager
import com.dramevik.capture.document.analytics.capture.CaptureLogger
import com.dramevik.capture.document.analytics.capture.RemoteCaptureState
import com.dramevik.capture.document.analytics.event.EsfRead
import com.dramevik.capture.document.analytics.event.Settings
import com.dramevik.capture.document.api.model.FailureType
import com.dramevik.capture.document.api.remote.CaptureFinalizer
import com.dramevik.capture.document.wrapper.CaptureManager
import com.dramevik.capture.document.wrapper.DocumentCaptureConfiguration
import com.dramevik.capture.document.wrapper.DocumentType
import com.dramevik.capture.document.wrapper.toFailureType
import com.dramevik.capture.document.wrapper.toImageQuality
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationSettings
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureException
import com.dramevik.capture.document.wrapper.adjudication.model.CaptureStatus
import com.dramevik.capture.document.wrapper.adjudication.model.ConfigError
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentError
import com.dramevik.capture.document.wrapper.adjudication.model.ErrorEvent
import com.dramevik.capture.document.wrapper.adjudication.model.ErrorResult
import com.dramevik.capture.document.wrapper.adjudication.model.FileError
import com.dramevik.capture.document.wrapper.adjudication.model.DocumentDetectionError as ImageQualityError
import com.dramevik.capture.document.wrapper.adjudication.model.CameraError
import com.dramevik.capture.document.wrapper.adjudication.model.NetworkError
import com.dramevik.capture.document.wrapper.adjudication.model.NoInternetError
import com.dramevik.capture.document.wrapper.adjudication.model.QualityError as RecoverableError
import com.dramevik.capture.document.wrapper.adjudication.model.SettingsResult as SettingsLoaded
import com.dramevik.capture.document.wrapper.adjudication.model.SuccessEvent
import com.dramevik.capture.document.wrapper.adjudication.model.TimeoutError
import com.dramevik.capture.document.wrapper.adjudication.model.AdjudicationItems as UploadPayload
import com.dramevik.capture.document.wrapper.adjudication.model.UploadResult
import com.dramevik.capture.document.wrapper.adjudication.model.UploadSuccess
import com.dramevik.capture.document.wrapper.adjudication.service.processing.SessionRepository as SessionService
import com.dramevik.capture.document.wrapper.adjudication.service.remote.SettingsReader as SettingsService
import com.dramevik.capture.document.wrapper.network.DetectionController
import com.dramevik.capture.document.wrapper.network.configuration.createPageConfiguration
import com.dramevik.capture.document.wrapper.capture.DocumentCaptureState
import com.dramevik.capture.document.wrapper.image.DocumentImage2 as CapturedImage
import com.dramevik.capture.document.wrapper.processing.VideoCaptureFailure as CaptureFailure
import com.dramevik.capture.document.wrapper.processing.VideoCaptureResult as CaptureResult
import com.dramevik.capture.document.wrapper.processing.VideoCaptureSuccess as CaptureSuccess
import com.dramevik.capture.document.wrapper.processing.DocumentController
import com.dramevik.capture.document.wrapper.processing.VideoRecordingOptions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives capture callbacks and finalization requests, and sends the session status to
 * sessionService. Every failure path goes through reportFailure to analytics and the aggregator.
 */
internal class AdjudicationFlow(
    private val settingsService: SettingsService,
    private val sessionService: SessionService,
    private val networkController: DetectionController,
    private val videoRecorder: DocumentController,
    private val resourceHandler: CaptureData,
    private val analyticsState: RemoteCaptureState,
    private val documentCaptureState: DocumentCaptureState,
    private val featuresResolver: MandatoryCaptureRules
) : CaptureObserver, CaptureFinalizer {

    /**
     * Runs network work: the settings read, session processing and each upload attempt. The scope
     * itself is never cancelled; releaseResources cancels only the stored jobs.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)
    /**
     * Runs only the approveImages coordinator, which waits for the uploads and then starts
     * adjudication.
     */
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    /**
     * Set by attachAggregator. If it is read before that, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var aggregator: AdjudicationEvents
    private lateinit var captureManager: CaptureManager

    /**
     * Holds the pages captured in the current attempt. Its size, compared with countSides, decides
     * whether a page is front or back and whether capture is complete.
     */
    private val images = mutableListOf<CapturedImage>()
    /**
     * Counts adjudication retries after recoverable errors. Only resetFlow sets it back to 0.
     */
    private var retryCount = 0

    /**
     * Stays null until settings load, and resetFlow does not clear it. While it is null,
     * countSides returns 0.
     */
    private var currentSettings: AdjudicationSettings? = null
    /**
     * Created by startWithSettings with the flip timeout and a 1000 ms tick. It is started after a
     * page while sides remain, and when it finishes it calls onCaptureDelayFinished.
     */
    private var captureTimer: DelayCounter? = null

    private var sessionJob: Job? = null
    private var adjudicationJob: Job? = null
    private var uploadJob: Job? = null

    /**
     * The per-side upload jobs. awaitJobs joins them before adjudication runs.
     */
    private var frontUploadJob: Job? = null
    private var backUploadJob: Job? = null
    private var videoUploadJob: Job? = null

    /**
     * Retries adjudication only for QualityError or DocumentError while retryCount is below 3. For
     * example, counts 0, 1 and 2 retry and raise the count to 3, so the next error of any type
     * reports "Can not finish session.". That allows at most four adjudication attempts.
     */
    private fun handleStepError(errorEvent: ErrorEvent) {
        fun shouldRetry(): Boolean {
            return when(errorEvent.error) {
                is RecoverableError, is DocumentError -> true
                else -> false
            }
        }

        val failureType = errorEvent.error.toFailureType()
        val code = errorEvent.error.errorCode
        val cause = errorEvent.error.message

        // An error that cannot be retried, hit before the limit, resets the flow and reports the
        // error's own message.
        if (retryCount < 3) {
            if (shouldRetry()) {
                retryCount++
                launchAdjudication()
            } else {
                resetFlow()
                reportFailure(failureType, code, cause)
            }
        } else {
            resetFlow()
            reportFailure(failureType, code, "Can not finish session.")
        }
        // This runs in every branch, so a failure is logged to analytics even when a retry has
        // just been launched.
        analyticsState.flowFinishedWithFailure().apply {
            CaptureLogger.getInstance().run {
                logRemoteCapture(this@apply)
                sendEvents()
            }
        }
    }

    /**
     * Cancels the flip timer and clears all state, then reloads settings and counts another try in
     * analytics before capture starts again.
     */
    override fun restart() {
        captureTimer?.cancel()
        resetFlow()
        startSessionFlow(resume = false)
        aggregator.restart()
        analyticsState.increaseTriesCount()
        captureManager.startCapture()
    }

    /**
     * Every error type maps to FAILED. Resources are released before finishWithStatus, so the new
     * status job is not cancelled along with the old ones.
     */
    fun onError(error: CaptureException) {
        releaseResources()
        val status = when(error) {
            is ConfigError,
            is FileError,
            is NoInternetError,
            is RecoverableError,
            is CameraError,
            is DocumentError,
            is ImageQualityError,
            is TimeoutError,
            is NetworkError -> CaptureStatus.FAILED
            else -> CaptureStatus.FAILED
        }
        finishWithStatus(status)
        reportFailure(error.toFailureType(), error.errorCode, error.message)
    }

    /**
     * currentSettings is assigned first because countSides reads it when the aggregator is told
     * how many sides are required.
     */
    internal suspend fun startWithSettings(content: AdjudicationSettings, resume: Boolean) {
        currentSettings = content
        resourceHandler.onScanResult(content)
        withContext(Dispatchers.Main) {
            // The flip timer is built on the Main dispatcher, and its callback is a reference to
            // onCaptureDelayFinished.
            captureTimer = DelayCounter(content.swapDocumentTimeout.toLong(), 1000L, ::onCaptureDelayFinished)
        }
        aggregator.setRequiredSides(countSides())

        videoRecorder.setState(VideoRecordingOptions(
            height = content.recordingOptions.frameHeight,
            width = content.recordingOptions.frameWidth,
            bitrate = content.recordingOptions.bitsPerSecond,
            frameRate = content.recordingOptions.framesPerSecond
        ))

        // The per-side capture timeout from settings replaces the capture manager's current
        // timeout.
        captureManager.forceTimeoutChange(content.captureSideTimeout.toLong())

        analyticsState.storeSettings(
            Settings(
                timeoutPageCapture = content.captureSideTimeout,
                imageCompressionRate = content.imageOptions.compressionRate,
                imageFormat = "jpeg",
                videoResolution = "${content.imageOptions.width}x${content.imageOptions.height}",
                videoBitsPerSecond = content.recordingOptions.bitsPerSecond,
                videoFps = content.recordingOptions.framesPerSecond
            )
        )
        analyticsState.storeFlipTime(content.swapDocumentTimeout)
        analyticsState.storeVideoEnabled(content.urls.video != null)
        // The list follows which upload URLs exist. For example, front and back URLs give
        // ["FRONT", "BACK"], and a front URL alone gives ["FRONT"].
        analyticsState.storeSidesToCapture(mutableListOf<String>().apply {
            content.urls.front?.let { add("FRONT") }
            content.urls.back?.let { add("BACK") }
        })
        // A null countryCode throws NullPointerException here. This happens inside the settings
        // coroutine, before any capture is configured.
        analyticsState.storeIssuanceCountry(content.documentOptions.countryCode!!)

        featuresResolver.configure(content.documentOptions.mandatoryFeatures, content.documentOptions.docSideRules!!)
        // Document formats map by declaration order to the capture document types
        val configurationType = when (content.documentOptions.docFormat!!.ordinal) {
            0 -> DocumentType.ID
            1 -> DocumentType.ID1
            2 -> DocumentType.ID2
            3 -> DocumentType.ID3
            else -> throw NoWhenBranchMatchedException()
        }
        // Builds one page configuration per side rule. The first becomes the front and the
        // optional second the back, and an empty rule list throws IndexOutOfBoundsException.
        val pageConfigurations = content.documentOptions.docSideRules!!
            .map { createPageConfiguration(it, content.documentOptions.countryCode!!, content.documentOptions.docType!!) }
        val front = pageConfigurations[0]
        val back = pageConfigurations.getOrNull(1)

        captureManager.setUpDocumentCaptureConfiguration(DocumentCaptureConfiguration(
            configurationType, front, back
        ))

        // With resume set to true, the session is only reconfigured, and capture, the timers and
        // the video recording are not started.
        if (!resume) {
            captureManager.startCapture()
            documentCaptureState.startTimer()
            analyticsState.captureStarted()
            // Video is recorded only when settings provide a video upload URL.
            if (currentSettings!!.urls.video != null) { videoRecorder.start() }
        }
    }

    /**
     * Handles one captured page. images.size is compared with countSides to label the page for
     * analytics and to choose among failure, completion, or waiting for the next side.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    override fun onCaptureEvent(image: CapturedImage) {
        images.add(image)
        documentCaptureState.finishPage(image.capturedBeforeTimeout)
        featuresResolver.commitPendingCaptures()

        val capturedSides = images.size
        val documentSides = countSides()

        resourceHandler.onCaptureEvent(image)

        when {
            // With two sides, the first image (1 < 2) is FRONT and the second (2 == 2) is BACK. A
            // single-sided document always labels its image FRONT.
            capturedSides < documentSides || documentSides == 1 -> {
                // FRONT image
                analyticsState.storeImageQuality(image.toImageQuality("FRONT"))
            }
            capturedSides == documentSides && documentSides > 1 -> {
                // BACK image
                analyticsState.storeImageQuality(image.toImageQuality("BACK"))
            }
        }

        when {
            // Zero sides, meaning no URLs or no settings, or more images than sides, reports error
            // 1003 without resetting the flow.
            documentSides == 0 || documentSides < capturedSides -> {
                val message = "For some reason number of captures is invalid."
                reportFailure(FailureType.UNKNOWN, 1003, message)
            }
            // All sides are captured, so capture stops and the mandatory feature rules decide the
            // outcome. DUPLICATE and FAILED reset the flow and send FAILED, while SUCCESS hands
            // the finalized images to the aggregator.
            documentSides == capturedSides -> {
                stopCaptureAsync()
                analyticsState.captureFinished()
                when(featuresResolver.validate()) {
                    ReadOutcome.DUPLICATE -> {
                        val code = 1004
                        val message = "Same page was caught."
                        resetFlow()
                        finishWithStatus(CaptureStatus.FAILED)
                        reportFailure(FailureType.BAD_CAPTURE, code, message)
                    }
                    ReadOutcome.FAILED -> {
                        val code = 1005
                        val message = "Mandatory fields were not caught."
                        resetFlow()
                        finishWithStatus(CaptureStatus.FAILED)
                        reportFailure(FailureType.BAD_CAPTURE, code, message)
                    }
                    ReadOutcome.SUCCESS -> {
                        // The finalized images replace the handler's images, so later uploads read
                        // the finalized set.
                        val finalImages = documentCaptureState.finalizeImages(resourceHandler.images)
                        resourceHandler.images = finalImages
                        aggregator.onDocumentsCaptured(finalImages)
                    }
                    else -> {}
                }
            }
            // More sides remain. Capture stops and the flip timer starts, and the timer's callback
            // restarts capture for the next side.
            capturedSides < documentSides -> {
                captureTimer?.start()
                captureManager.onFirstPageScanned()

                stopCaptureAsync()
            }
        }
    }

    /**
     * Entry point of the flow. The settings load starts here, so the aggregator must already be
     * attached.
     */
    override fun setCaptureManager(manager: CaptureManager) {
        analyticsState.flowStarted()
        captureManager = manager
        startSessionFlow(resume = false)
    }

    /**
     * Sends status DONE with the uploaded items and the remaining sides. SuccessEvent resets the
     * flow and then notifies the aggregator. ErrorEvent goes to handleStepError, which may call
     * this method again.
     */
    private fun launchAdjudication() {
        adjudicationJob = ioScope.launch {
            sessionService.process(
                status = CaptureStatus.DONE,
                payload = resourceHandler.getAdjudicationItems(),
                remainingSides = featuresResolver.getRemainingSides()
            ).run {
                when(this) {
                    is SuccessEvent -> {
                        resetFlow()
                        aggregator.onCompleted()
                        analyticsState.flowFinishedWithSuccess().apply {
                            CaptureLogger.getInstance().run {
                                logRemoteCapture(this@apply)
                                sendEvents()
                            }
                        }
                    }
                    is ErrorEvent -> handleStepError(this)
                    else -> Unit
                }
            }
        }
    }

    /**
     * Records the error in analytics before the aggregator is notified.
     */
    private fun reportFailure(type: FailureType, code: Int, cause: String?) {
        analyticsState.storeError(type, code)
        aggregator.onFailure(type, code, cause)
    }

    /**
     * Sends a terminal status with an empty payload and logs a failure. It replaces
     * adjudicationJob, so a later releaseResources cancels it.
     */
    private fun finishWithStatus(status: CaptureStatus) {
        adjudicationJob = ioScope.launch {
            sessionService.process(status, UploadPayload(), featuresResolver.getRemainingSides())
            analyticsState.flowFinishedWithFailure().apply {
                CaptureLogger.getInstance().run {
                    logRemoteCapture(this@apply)
                    sendEvents()
                }
            }
        }
    }

    /**
     * Starts the network controller, then reads settings on IO. Loaded settings continue in
     * startWithSettings, and an error result goes to onError.
     */
    internal fun startSessionFlow(resume: Boolean) {
        networkController.start()
        sessionJob = ioScope.launch {
            settingsService.read().run {
                when (this) {
                    is SettingsLoaded -> {
                        startWithSettings(settings, resume)
                    }
                    is ErrorResult -> {
                        onError(error)
                    }
                }
            }
        }
    }

    /**
     * Cancels the job if there is one. The property keeps its reference.
     */
    private fun Job?.cancelAndNull() { this?.cancel() }

    /**
     * Counts the side URLs that are not null. For example, front and back give 2, front alone
     * gives 1, and no settings give 0.
     */
    private fun countSides() =
        listOfNotNull(currentSettings?.urls?.back, currentSettings?.urls?.front).size

    /**
     * Clears the per-attempt state and restarts the aggregator and capture manager.
     * currentSettings and the timer object are kept.
     */
    private fun resetFlow() {
        retryCount = 0
        images.clear()
        featuresResolver.reset()
        releaseResources()
        aggregator.restart()
        captureManager.restart()
        resourceHandler.clear()
        documentCaptureState.reset()
    }

    /**
     * Stops the timer, the upload coordinator, the adjudication job and the settings job, then
     * stops networking and video recording.
     */
    private fun releaseResources() {
        captureTimer?.cancel()
        uploadJob.cancelAndNull()
        adjudicationJob.cancelAndNull()
        sessionJob.cancelAndNull()
        networkController.stop()
        videoRecorder.stop()
    }

    /**
     * Stops capture on the Main dispatcher in a new scope, without waiting, so the capture
     * callback is not blocked.
     */
    private fun stopCaptureAsync() {
        CoroutineScope(Dispatchers.Main).launch {
            captureManager.stopCapture()
        }
    }

    // Runs the upload up to the given number of attempts until it yields a result
    private fun launchUploadJob(
        times: Int,
        block: suspend () -> UploadResult,
        onUpload: (String?) -> Unit
    ) = ioScope.launch {
        // result stays null until an attempt returns UploadSuccess, and every other result counts
        // as a failed attempt. For example, with times = 3, a failure and then a success makes 2
        // attempts and passes the success message on. Three failures pass null. An exception from
        // block ends the job without calling onUpload.
        var result: String? = null
        var attempt = 0
        while (result == null && attempt < times) {
            result = (block() as? UploadSuccess)?.message
            attempt++
        }
        onUpload(result)
    }

    /**
     * On success, stores the video path and starts the video upload, but only when a video URL
     * exists. A failed recording ends the flow through onError with code 1101.
     */
    private suspend fun handleVideoResult(result: CaptureResult) {
        when(result) {
            is CaptureSuccess -> {
                resourceHandler.setVideoPath(result.videoPath)
                withContext(ioScope.coroutineContext) {
                    currentSettings?.urls?.video?.let { videoUrl ->
                        videoUploadJob = launchUploadJob(
                            3, {
                                // The video is read each time an attempt runs, and its size is
                                // stored in analytics before the upload.
                                val video = resourceHandler.video
                                analyticsState.storeVideoSize(video.size)
                                sessionService.uploadVideo(videoUrl, video)
                            }, {
                                it?.let(resourceHandler::setVideoVersion)
                            }
                        )
                    }
                }
            }
            is CaptureFailure -> {
                onError(
                    NetworkError(
                        "Unknown error during video generation.",
                        errorCode = 1101
                    )
                )
            }
        }
    }

    /**
     * Joins the front, back and video uploads in that order and skips any that were never started.
     */
    private suspend fun awaitJobs() {
        frontUploadJob?.join()
        backUploadJob?.join()
        videoUploadJob?.join()
    }

    /**
     * Stores the read result in both analytics and the capture state.
     */
    override fun onEsfRead(esfRead: EsfRead) {
        analyticsState.storeEsfRead(esfRead)
        documentCaptureState.addEsfRead(esfRead)
    }

    fun attachAggregator(aggregator: AdjudicationEvents) {
        this.aggregator = aggregator
    }

    /**
     * Front and back uploads run in parallel on IO while this coroutine waits for the recorded
     * video. Adjudication starts only after all three uploads have joined, so the version setters
     * have run before getAdjudicationItems reads them.
     */
    override fun approveImages() {
        uploadJob = defaultScope.launch {
            val frontUrl = currentSettings?.urls?.front
            val backUrl = currentSettings?.urls?.back

            analyticsState.uploadStarted()
            if (frontUrl != null) {
                frontUploadJob = launchUploadJob(
                    3,
                    {
                        sessionService.uploadDocument(
                            frontUrl,
                            resourceHandler.frontImage
                        )
                    }, {
                        it?.let(resourceHandler::setFrontImageVersion)
                    }
                )
            }

            if (backUrl != null) {
                backUploadJob = launchUploadJob(
                    3,
                    {
                        sessionService.uploadDocument(
                            backUrl,
                            resourceHandler.backImage
                        )
                    }, {
                        it?.let(resourceHandler::setBackImageVersion)
                    }
                )
            }

            handleVideoResult(videoRecorder.awaitResult())
            awaitJobs()

            analyticsState.uploadFinished()
            launchAdjudication()
        }
    }

    /**
     * The flip timer's callback. It resumes capture for the next side and restarts the page timer.
     */
    internal fun onCaptureDelayFinished() {
        captureManager.startCapture()
        documentCaptureState.startTimer()
    }

    /**
     * resetFlow runs first, so it cancels the running jobs before the ABORTED status job is
     * launched. The cancellation is reported with code 1200.
     */
    override fun cancel() {
        resetFlow()
        finishWithStatus(CaptureStatus.ABORTED)
        reportFailure(
            FailureType.CANCELED,
            1200,
            "Adjudication flow has been canceled."
        )
    }

    /**
     * Like cancel, but sends TIMEOUT status and reports code 1001.
     */
    override fun onTimeout() {
        resetFlow()
        finishWithStatus(CaptureStatus.TIMEOUT)
        reportFailure(
            FailureType.TIMEOUT,
            1001,
            "Flow timeout occurred."
        )
    }
}
