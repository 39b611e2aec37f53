/*
 * Wires the engine's callbacks to one capture listener. Construction builds one handler per engine
 * event kind, each around the shared aggregator, and most of them also get the engine wrapper. The
 * handlers reach the engine only when registerAll is called. It registers every handler through
 * register, keyed by the code of the handler's CaptureEvent type. Each handler therefore turns its
 * engine event into a call on the aggregator.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.capture.document.wrapper.callback.BarcodeHandler
import com.dramevik.capture.document.wrapper.callback.BufferCallback
import com.dramevik.capture.document.wrapper.callback.CaptureFinishedCallback
import com.dramevik.capture.document.wrapper.callback.DocumentCodedCallback
import com.dramevik.capture.document.wrapper.callback.FeedbackHandler
import com.dramevik.capture.document.wrapper.callback.MrzEndCallback
import com.dramevik.capture.document.wrapper.callback.MrzStringCallback
import com.dramevik.capture.document.wrapper.callback.ImageCodedHandler
import com.dramevik.capture.document.wrapper.callback.MrzHandler
import com.dramevik.capture.document.wrapper.callback.TimeoutHandler
import com.dramevik.capture.document.wrapper.callback.TrackingEntryHandler
import com.dramevik.capture.document.wrapper.callback.TrackingFinishedHandler

/**
 * The aggregator is not kept as a field; it lives only inside the handlers built below.
 */
internal class MscCallbackRegistrar(aggregator: DocumentCaptureListener, private val mscEngineWrapper: MscEngineWrapper) {
    private val qualityHandler = DocumentCodedCallback(aggregator, mscEngineWrapper)
    private val progressHandler = MrzHandler(aggregator, mscEngineWrapper)
    private val detectionHandler = ImageCodedHandler(aggregator, mscEngineWrapper)
    private val feedbackHandler = FeedbackHandler(aggregator, mscEngineWrapper)
    /**
     * Four handlers take only the aggregator: this one, trackingFinishedHandler,
     * captureStateHandler and mrzEndCallback.
     */
    private val timeoutHandler = TimeoutHandler(aggregator)
    private val trackingEntryHandler = TrackingEntryHandler(aggregator, mscEngineWrapper)
    private val trackingFinishedHandler = TrackingFinishedHandler(aggregator)
    private val bufferCallback = BufferCallback(aggregator, mscEngineWrapper)
    private val barcodeHandler = BarcodeHandler(aggregator, mscEngineWrapper)
    private val mrzStringCallback = MrzStringCallback(aggregator, mscEngineWrapper)
    private val captureStateHandler = CaptureFinishedCallback(aggregator)
    private val mrzEndCallback = MrzEndCallback(aggregator)

    /**
     * All twelve handlers built above are registered here. The order in which the engine event
     * codes get their callbacks follows these calls.
     */
    fun registerAll() {
        register(qualityHandler)
        register(detectionHandler)
        register(feedbackHandler)
        register(timeoutHandler)
        register(trackingEntryHandler)
        register(bufferCallback)
        register(barcodeHandler)
        register(mrzStringCallback)
        register(captureStateHandler)
        register(mrzEndCallback)
        register(progressHandler)
        register(trackingFinishedHandler)
    }

    private fun register(callback: DetectorCallback) {
        // The key is the code of the CaptureEvent fixed when the callback was built. That code
        // alone decides which engine event reaches this callback.
        mscEngineWrapper.registerCallback(callback.type.code,  callback)
    }
}
