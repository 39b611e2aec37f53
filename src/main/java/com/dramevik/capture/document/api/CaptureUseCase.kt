package com.dramevik.capture.document.api

/**
 * Represent a use case for remote document detection and capture
 * It is linked with a [CaptureView] through the [CaptureView.setUp] method.
 */
sealed class CaptureUseCase(
    /**
     * @property recordable true if recording is allowed for this use case. Default is false.
     */
    val recordable: Boolean = false,
    /**
     * @property timeout the timeout value after the capture stops. Default is 20.
     */
    val timeout: Int = 20,
    /**
     * @property minDpi the minimum resolution (dpi) required for the captured documents. Default is 250.
     */
    val minDpi: Int = 250,
    /**
     * @property captureStateListener a [CaptureStateListener] for this use case.
     */
    val captureStateListener: CaptureStateListener = DefaultListeners.captureStateListener(),
    /**
     * @property feedbackListener a [FeedbackListener] for this use case.
     */
    val feedbackListener: FeedbackListener = DefaultListeners.feedbackListener(),
    /**
     * @property trackingListener a [TrackingListener] for this use case.
     */
    val trackingListener: TrackingListener = DefaultListeners.trackingListener(),
    /**
     * @property documentImageListener a [DocumentImageListener] for this use case.
     */
    val documentImageListener: DocumentImageListener = DefaultListeners.documentImageListener(),
    /**
     * @property mrzListener a [MRZListener] for this use case.
     */
    val mrzListener: MRZListener = DefaultListeners.mrzListener(),
    /**
     * @property usdlListener a [UsdlListener] for this use case.
     */
    val usdlListener: UsdlListener = DefaultListeners.usdlListener(),
    /**
     * @property remoteListener a [RemoteListener] for this use case.
     */
    val remoteListener: RemoteListener = DefaultListeners.remoteListener()
)
