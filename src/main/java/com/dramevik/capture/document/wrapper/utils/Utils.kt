/*
 * Holds small helpers for the document capture: a logger that writes to Android's log, a
 * seconds-to-milliseconds conversion and a way to gather a use case's listeners.
 */
package com.dramevik.capture.document.wrapper.utils

import android.util.Log
import com.dramevik.capture.document.api.CaptureUseCase
import com.dramevik.capture.document.wrapper.Listeners
import java.util.concurrent.TimeUnit

/** The document capture's log, on Android's log. */
internal object AndroidLogger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
}

/** Seconds to milliseconds. */
internal fun Int.toMillis(): Long = TimeUnit.SECONDS.toMillis(toLong())

/**
 * Passes the use case's seven listeners by position, so their order must match the Listeners
 * constructor.
 */
internal fun CaptureUseCase.toListeners() = Listeners(
    captureStateListener,
    feedbackListener,
    trackingListener,
    documentImageListener,
    mrzListener,
    usdlListener,
    remoteListener
)
