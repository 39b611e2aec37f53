package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException
import kotlin.coroutines.Continuation

/** Resumes [continuation] once the preview has started or has failed to start. */
class PreviewStatusContinuation(private val continuation: Continuation<Unit>) :
        PreviewStatusListener {
    /**
     * A Continuation may be resumed only once, so only one of onError or onStarted may fire for
     * each instance.
     */
    override fun onError(exception: MSCException) {
        continuation.resumeWith(Result.failure(exception))
    }

    /**
     * The listener only signals start; Unit carries no data.
     */
    override fun onStarted() {
        continuation.resumeWith(Result.success(Unit))
    }
}
