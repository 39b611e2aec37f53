/*
 * Drives the MSC engine through a preview, capture and release cycle, tracking progress in a
 * single WrapperState field that every entry point checks before acting. When a Lifecycle has been
 * set, start() and stop() do nothing and the ON_RESUME, ON_PAUSE, ON_STOP and ON_DESTROY handlers
 * drive the engine instead. A preview status callback is registered with the engine just before
 * preview starts on the given scope, and reaching PREVIEW_ACTIVE hands this object to the listener
 * as a CaptureManager. Engine calls run through runSafely, which logs exceptions rather than
 * rethrowing them.
 */
package com.dramevik.capture.document.wrapper

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dramevik.capture.document.wrapper.callback.PreviewStatusCallback
import com.dramevik.capture.document.wrapper.error.MscException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class MscWrapper constructor(
    private val mscEngineWrapper: MscEngineWrapper,
    private val mscCallbackProvider: MscCallbackRegistrar,
    private val callbackAggregator: DocumentCaptureListener,
    private val startPreviewScope: CoroutineScope
) : Wrapper,
    PreviewListener,
    LifecycleObserver,
    CaptureManager {

    /**
     * Supplies the document type and current page configuration to startCapture;
     * onFirstPageScanned moves it to the second page and restart moves it back to the first.
     */
    private var documentController = DocumentPageSelector()

    /**
     * Once set, it makes start() and stop() no-ops, because the lifecycle callbacks take over.
     */
    private var lifecycle: Lifecycle? = null

    /**
     * Handle to the coroutine that started preview; an active job blocks a second startPreview.
     */
    private var previewJob: Job? = null

    private var state: WrapperState = WrapperState.NOT_STARTED

    override fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        lifecycle.addObserver(this)
    }

    override fun setUp() {
        mscCallbackProvider.registerAll()
    }

    override fun start() {
        if (lifecycle == null) {
            // Preview is skipped if it is already up or capture is running.
            if (state != WrapperState.CAPTURE_STARTED && state != WrapperState.PREVIEW_ACTIVE) {
                runSafely { startPreview() }
            }
        }
    }

    override fun stop() {
        // The preview job is cancelled even when a lifecycle is set; only the capture teardown
        // below depends on there being no lifecycle.
        previewJob?.cancel()
        if (lifecycle == null) {
            if (state == WrapperState.CAPTURE_STARTED) {
                runSafely {
                    stopCaptureAndRelease()
                    applyState(WrapperState.NOT_STARTED)
                }
            }
        }
    }

    override fun setUpDocumentCaptureConfiguration(documentCaptureConfiguration: DocumentCaptureConfiguration) {
        documentController.setDocumentCaptureConfiguration(documentCaptureConfiguration)
    }

    //region CaptureManager
    override fun startCapture() {
        if (state != WrapperState.CAPTURE_STARTED) {
            runSafely {
                mscEngineWrapper.startCapture(
                    documentController.getDocumentType(),
                    documentController.getCurrentPageConfiguration()
                )
                applyState(WrapperState.CAPTURE_STARTED)
            }
        }
    }
    //endregion

    //region PreviewListener

    override fun onPreviewReady() {
        applyState(WrapperState.PREVIEW_ACTIVE)
    }

    override fun onFirstPageScanned() {
        documentController.selectSecondPage()
    }

    override fun onPreviewException(code: Int) {
        mscEngineWrapper.logError(LOG_TAG, toSdkError(code))
    }
    //endregion

    //region CaptureManager
    override fun stopCapture() {
        if (state != WrapperState.CAPTURE_STOPPED) {
            runSafely {
                mscEngineWrapper.stopCapture()
                applyState(WrapperState.CAPTURE_STOPPED)
            }
        }
    }
    //endregion

    //handle the timeout: it ends the current capture
    override fun onTimeout() {
        // Unlike the other paths this is not wrapped in runSafely, so an engine exception reaches
        // the caller and skips the listener notification.
        if (state == WrapperState.CAPTURE_STARTED) {
            stopCaptureAndRelease()
            applyState(WrapperState.FINISHED)
            callbackAggregator.onTimeout()
        }
    }

    override fun restart() {
        documentController.selectFirstPage()
    }

    private fun startPreview() {
        // Elvis binds tighter than &&, so a null job counts as inactive; for example, state
        // NOT_STARTED with no job gives true.
        val preview = state != WrapperState.PREVIEW_ACTIVE &&
            state != WrapperState.CAPTURE_STARTED &&
            previewJob?.isActive?.not() ?: true
        if (preview) {
            // Registered before the launch so that preview status reports have a receiver.
            PreviewStatusCallback(this, mscEngineWrapper)
                .let { mscEngineWrapper.registerCallback(it.type.code, it) }
            previewJob = startPreviewScope
                .launch { runSafely { mscEngineWrapper.startPreview() } }
        }
    }

    private fun stopCaptureAndRelease() {
        // stopCapture leaves the state at CAPTURE_STOPPED; each caller then overwrites it with
        // NOT_STARTED or FINISHED.
        stopCapture()
        mscEngineWrapper.stopPreview()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun onPauseLifecycle() {
        previewJob?.cancel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResumeLifecycle() {
        startPreview()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStopLifecycle() {
        if (state == WrapperState.CAPTURE_STARTED) {
            runSafely {
                stopCaptureAndRelease()
                applyState(WrapperState.NOT_STARTED)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroyLifecycle() {
        runSafely {
            mscEngineWrapper.destroy()
            applyState(WrapperState.FINISHED)
        }
    }

    private fun applyState(wrapperState: WrapperState) {
        // Only PREVIEW_ACTIVE has a side effect beyond the assignment: it tells the listener that
        // capture can begin.
        when (wrapperState) {
            WrapperState.PREVIEW_ACTIVE -> {
                state = WrapperState.PREVIEW_ACTIVE
                callbackAggregator.onCaptureReady(this)
            }
            WrapperState.CAPTURE_STARTED -> state = WrapperState.CAPTURE_STARTED
            WrapperState.CAPTURE_STOPPED -> state = WrapperState.CAPTURE_STOPPED
            WrapperState.FINISHED -> state = WrapperState.FINISHED
            WrapperState.NOT_STARTED -> state = WrapperState.NOT_STARTED
        }
    }

    private fun runSafely(function: () -> Unit) {
        try {
            function()
        } catch (mscException: MscException) {
            mscEngineWrapper.logError(LOG_TAG, mscException)
        } catch (exception: Exception) {
            mscEngineWrapper.logError(LOG_TAG, exception)
        }
    }

    override fun forceTimeoutChange(timeoutInMillis: Long) {
        // toInt keeps only the low 32 bits, so the value must fit in an Int.
        mscEngineWrapper.setTimeout(timeoutInMillis.toInt())
    }

    companion object {
        private const val LOG_TAG = "MscWrapper"

        /**
         * Calls startPreview directly, so it still checks state and the job but ignores whether a
         * lifecycle is set.
         */
        fun startPreviewOf(wrapper: MscWrapper) = wrapper.startPreview()
    }
}
