/*
 * Extends the library's finger capture handler, initialising logging with the given context and
 * offering a startPreview that callers can await.
 */
package com.dramevik.smartsdk.capture

import android.content.Context
import com.dramevik.capturesdk.LoggingSetup
import com.dramevik.capturesdk.PreviewStatusContinuation
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import kotlinx.coroutines.suspendCancellableCoroutine

public class FingerCaptureHandler(context: Context, options: IFingerCaptureOptions) :
        com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler(context, options) {
    init {
        LoggingSetup.initLogging(context)
    }

    public suspend fun startPreview() {
        // Turns the base callback-style startPreview into a suspend call by wrapping the
        // continuation in PreviewStatusContinuation.
        suspendCancellableCoroutine<Unit> { continuation ->
            super.startPreview(PreviewStatusContinuation(continuation))
        }
    }
}
