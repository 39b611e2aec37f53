package com.dramevik.biometricsdkuiextensions.scene

import com.dramevik.biometricsdkuiextensions.model.common.ChallengeState
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.model.common.positioninterpolator.Interpolator
import com.dramevik.biometricsdkuiextensions.model.common.positioninterpolator.PositionInterpolator
import com.dramevik.biometricsdkuiextensions.scene.listeners.CaptureCallbackListener
import com.dramevik.biometricsdkuiextensions.settings.CaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.TappingController
import com.dramevik.biometricsdkuiextensions.settings.TappingFeedback
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.IBioCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Rect
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Parent class for steering the flow of a given challenge based on receiving callbacks from captureHandler and
 * user input. After creating and initializing CaptureHandler in UI, pass it to
 * [start] method to apply it on this scene controller.
 */
abstract class SceneController(
    val sceneView: Scene,
    protected val captureSettings: CaptureSettings
) : CaptureCallbackListener {

    companion object {
        /**
         * Maximum stability value.
         */
        internal const val MAX_STABILITY = 100

        //init value of [activeTarget]
        const val NO_ACTIVE_TARGET_YET = -1
    }

    lateinit var captureHandler: IBioCaptureHandler

    protected lateinit var sceneDrawer: Drawer

    //saving [startJob] to be able to cancel it if needed
    private var startJob: Job? = null

    /**
     * [Interpolator] for conversion from detected face position on preview and target position set in scene.
     */
    protected val interpolator: Interpolator = makeInterpolator()

    /**
     * Index of currently active target shown to user.
     */
    protected var activeTarget: Int = NO_ACTIVE_TARGET_YET

    /**
     * Current state of challenge.
     */
    private var state: ChallengeState = ChallengeState.UNREADY

    //ui scope for calling listeners on main thread
    private val uiScope = CoroutineScope(Dispatchers.Main)

    /**
     * Show and hide are passed as callbacks so TappingController can drive the scene view's
     * no-tapping message.
     */
    private val tappingController = TappingController(::showNoTappingFeedback, ::hideNoTappingFeedback)

    init {
        // Settings are applied at construction; prepareScene applies them again once the preview
        // size is known.
        sceneView.applySettings(captureSettings.sceneSettings)
    }

    /**
     * Switches the challenge to the finished state after a successful capture.
     */
    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        // All three capture outcomes end in FINISHED; onDisplayFinish is not invoked here, so a
        // subclass that needs it must override and call it.
        switchToFinishedState()
    }

    /**
     * Switches the challenge to the finished state after a failed capture.
     */
    override fun captureFailure(onDisplayFinish: () -> Unit) {
        switchToFinishedState()
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        switchToFinishedState()
    }

    /**
     * Method calculates scale for correct bounding box drawing based on aspect ratio and also scene size change
     * In cases like landscape orientation and not square sizes of preview
     *
     * @param previewWidth width of preview
     * @param previewHeight height of preview
     */
    open fun calculateScale(previewWidth: Int, previewHeight: Int): Scale2D {
        //size of depicted scene on the screen
        val (sceneViewWidth, sceneViewHeight) = getSceneViewSize()

        // For example, a 1080x1920 scene over a 720x1280 preview gives a scale of 1.5 on both
        // axes.
        val widthScale = sceneViewWidth.toFloat() / previewWidth
        val heightScale = sceneViewHeight.toFloat() / previewHeight

        return Scale2D(widthScale, heightScale)
    }

    /**
     * Method prepares scene (only once).
     */
    protected fun prepareScene(previewRect: Rect) {
        // Runs only before preparation; once RUNNING, later preview rects are ignored, so the
        // drawer is built once per start.
        whenSceneNotPrepared {
            // A zero width or height means the preview size is not known yet, and it would also
            // cause a division by zero in calculateScale.
            if (isPreviewInitialized(previewRect.width, previewRect.height)) {
                val depictedSceneScale = calculateScale(previewRect.width, previewRect.height)
                prepareDrawer(depictedSceneScale)
                prepareScene()
                switchToRunningState()
            }
        }
    }

    /**
     * Method for the scene controller to invoke after drawer was prepared.
     * By default applies settings to scene view.
     */
    protected open fun prepareScene() {
        sceneView.prepareScene(captureSettings.sceneSettings)
    }

    /**
     * @return Size of scene view pair of width and height.
     */
    protected fun getSceneViewSize(): Pair<Int, Int> {
        return sceneView.getSceneSize()
    }

    /**
     * Method frees up all used resources by scene controller
     */
    open fun destroy() {
        // Cancelling uiScope is permanent, so after destroy the callback form of start can no
        // longer launch.
        uiScope.cancel()
        // The state is set to UNREADY before cleanup, so clearDrawerAndRestoreValues never
        // destroys the drawer here.
        switchToNotPreparedState()
        clearDrawerAndRestoreValues()
        sceneView.release()
    }

    /**
     * Method stops the current capture: stops preview and frees up all used resources by scene controller.
     * Scene controller could be restarted again using [start] function.
     */
    open fun stop() {
        startJob?.cancel()
        startJob = null
        // stop may run before any start has assigned the handler, so the handler is checked before
        // stopping the preview.
        if (::captureHandler.isInitialized) {
            captureHandler.stopPreview()
        }

        // PAUSED is set before cleanup, so the next step destroys the drawer, which is expected to
        // have been prepared.
        switchToPausedState()
        clearDrawerAndRestoreValues()
        sceneView.stop()
    }

    /**
     * Should be called only for SUSPEND methods. This method sets internal value of Capture Handler for future use and returns suspend when preview starts to guarantee it is already initialized.
     *
     * @param captureHandler capture handler for current capture.
     */
    @Throws(MSCException::class)
    suspend fun start(captureHandler: IBioCaptureHandler) {
        this@SceneController.captureHandler = captureHandler
        beforePreviewStarted()
        startPreview(captureHandler)
        onPreviewStarted()
        // The drawer must already exist here, because sceneDrawer is lateinit and is not assigned
        // anywhere in this class.
        sceneDrawer.onStart()
        setNoTappingFeedback(captureSettings.sceneSettings.tappingFeedback)
        // Entering STARTED_NOT_PREPARED lets the next prepareScene call with a non-zero preview
        // size build the drawer and move to RUNNING.
        switchToStartedNotPreparedState()
    }

    /**
     * Starts preview transforming preview started callback into a coroutine.
     */
    @Throws(MSCException::class)
    internal suspend fun startPreview(captureHandler: IBioCaptureHandler) {
        // Suspends until the handler reports onStarted or onError; onError resumes with the
        // MSCException, which the suspend start rethrows.
        suspendCoroutine<Unit> { continuation ->
            captureHandler.startPreview(object : PreviewStatusListener {
                override fun onError(exception: MSCException) {
                    continuation.resumeWithException(exception)
                }

                override fun onStarted() {
                    continuation.resume(Unit)
                }
            })
        }
    }

    /**
     * Method that sets internal value of Capture Handler for future use and invokes given callback after start call.
     * The started job can be cancelled by [stop].
     *
     * @param captureHandler capture handler for current capture.
     * @param onSceneStarted callback that will be called when started.
     */
    fun start(captureHandler: IBioCaptureHandler, onSceneStarted: () -> Unit) {
        // The job is kept so stop can cancel a start still waiting for the preview callback.
        startJob = uiScope.launch {
            start(captureHandler)
            // After stop cancels the job, the start callback is skipped so a stopped scene never
            // reports itself as started.
            if (isActive) {
                onSceneStarted.invoke()
            }
        }
    }

    /**
     * Methods resets controller to state before run. After calling this method someone would have to call
     * [start] method again to pass new instance of CaptureHandler.
     */
    open fun reset() {
        // As in destroy, switching to UNREADY first means the drawer is not destroyed by the
        // cleanup that follows.
        switchToNotPreparedState()
        clearDrawerAndRestoreValues()
        sceneView.reset()
    }

    // region helpers
    /**
     * If [tappingFeedback] is enabled, set up a callback to show the message.
     */
    private fun setNoTappingFeedback(tappingFeedback: TappingFeedback) {
        if (tappingFeedback.enabled) {
            // The listener is registered only when the feedback is enabled; otherwise the scene
            // never shows the no-tapping message.
            sceneView.setNoTappingListener {
                tappingController.run()
            }
        }
    }

    /**
     * Clears the current scene's drawer and restores default values.
     */
    private fun clearDrawerAndRestoreValues() {
        // The drawer is created by prepareDrawer only after the scene is prepared, so in UNREADY
        // and STARTED_NOT_PREPARED it is skipped to avoid touching an uninitialized lateinit
        // drawer.
        if (state != ChallengeState.UNREADY && state != ChallengeState.STARTED_NOT_PREPARED) {
            sceneDrawer.destroy()
        }
        restoreDefaultValues()
    }

    /**
     * @return [PositionInterpolator] object for the scene controller.
     */
    private fun makeInterpolator(): Interpolator {
        return PositionInterpolator()
    }

    /**
     * Called by [tappingController] to show the no-tapping feedback.
     */
    private fun showNoTappingFeedback() {
        sceneView.showNoTappingFeedback()
    }

    /**
     * Called by [tappingController] to hide the no-tapping feedback.
     */
    private fun hideNoTappingFeedback() {
        sceneView.hideNoTappingFeedback()
    }
    /**
     * Method invokes passed function if current challenge state is [ChallengeState.RUNNING]
     * Any other state passed function isn't invoked.
     */
    protected fun whenChallengeIsRunning(action: () -> Unit) {
        if (state == ChallengeState.RUNNING) {
            action.invoke()
        }
    }

    /**
     * Method invokes passed function if current challenge state is [ChallengeState.UNREADY] or [ChallengeState.STARTED_NOT_PREPARED]
     * Any other state passed function isn't invoked. Used to skip challenge scene preparations method call if it was made before
     */
    protected fun whenSceneNotPrepared(action: () -> Unit) {
        // STARTED_NOT_PREPARED is accepted as well as UNREADY, because preparation happens after
        // start has completed.
        if (state == ChallengeState.UNREADY || state == ChallengeState.STARTED_NOT_PREPARED) {
            action.invoke()
        }
    }

    /**
     * Method invokes passed function if current challenge state is [ChallengeState.RUNNING]. Any other state passed function isn't invoked.
     * Partially symmetrical to [whenSceneNotPrepared] used for safe post UI methods for prepared scene only.
     */
    protected fun whenScenePrepared(action: () -> Unit) {
        if (state == ChallengeState.RUNNING) {
            action.invoke()
        }
    }

    //states changers
    private fun switchToFinishedState() {
        switchToState(ChallengeState.FINISHED)
    }

    private fun switchToRunningState() {
        switchToState(ChallengeState.RUNNING)
    }

    private fun switchToPausedState() {
        switchToState(ChallengeState.PAUSED)
    }

    private fun switchToStartedNotPreparedState() {
        switchToState(ChallengeState.STARTED_NOT_PREPARED)
    }

    private fun switchToNotPreparedState() {
        switchToState(ChallengeState.UNREADY)
    }

    /**
     * Switches challenge state.
     */
    private fun switchToState(newState: ChallengeState) {
        state = newState
    }

    /**
     * Resets active target value to init state.
     */
    private fun restoreDefaultValues() {
        activeTarget = NO_ACTIVE_TARGET_YET
    }

    /**
     * Method checks if preview is initialized.
     * @param previewWidth width of preview
     * @param previewHeight height of preview
     */
    private fun isPreviewInitialized(previewWidth: Int, previewHeight: Int): Boolean {
        // Both dimensions must be non-zero for the preview to count as initialized.
        return previewWidth != 0 && previewHeight != 0
    }
    // endregion

    // region to be implemented
    /**
     * Called when the scene controller is prepared to start. Called between capture start and preview start.
     *
     * The default implementation does nothing.
     */
    protected open suspend fun beforePreviewStarted() {
        //do nothing
    }

    /**
     * Called when the preview is successfully started.
     *
     * The default implementation does nothing.
     */
    protected open suspend fun onPreviewStarted() {
        //do nothing
    }

    /**
     * Method for a scene controller to prepare its drawer once the preview size is known.
     *
     * @param scale scale of scene view UI elements
     */
    abstract fun prepareDrawer(scale: Scale2D)
    // endregion
}
