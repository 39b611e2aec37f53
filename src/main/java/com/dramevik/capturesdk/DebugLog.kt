/*
 * Writes the SDK's debug messages to Android's log under one tag.
 */
package com.dramevik.capturesdk

import android.util.Log

// The SDK's debug logging, under one tag.
private const val TAG = "CaptureSDK"

/** Logs this message at debug level. */
internal fun String.print() {
    Log.d(TAG, this)
}

/** Logs the message at debug level. */
internal fun d(message: () -> String) {
    // The lambda is run on every call.
    Log.d(TAG, message())
}
