/*
 * Groups seven callback listeners (capture state, feedback, tracking, document image, MRZ, USDL
 * and remote) into one value so they can be passed together. No field is nullable and none has a
 * default, so a caller must supply every listener.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.capture.document.api.CaptureStateListener
import com.dramevik.capture.document.api.DocumentImageListener
import com.dramevik.capture.document.api.FeedbackListener
import com.dramevik.capture.document.api.MRZListener
import com.dramevik.capture.document.api.RemoteListener
import com.dramevik.capture.document.api.TrackingListener
import com.dramevik.capture.document.api.UsdlListener

data class Listeners(
    val captureStateListener: CaptureStateListener,
    val feedbackListener: FeedbackListener,
    val trackingListener: TrackingListener,
    val documentImageListener: DocumentImageListener,
    val mrzListener: MRZListener,
    val usdlListener: UsdlListener,
    val remoteListener: RemoteListener
)
