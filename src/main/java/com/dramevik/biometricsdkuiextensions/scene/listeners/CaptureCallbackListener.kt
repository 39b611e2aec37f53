package com.dramevik.biometricsdkuiextensions.scene.listeners

/**
 * Notification about capture operation that provides info.
 */
interface CaptureCallbackListener {
    /**
     * Called after end of capture that is not successful.
     */
    fun captureFailure(onDisplayFinish: () -> Unit = {})

    /**
     * Called after end of capture that is successful.
     */
    fun captureSuccess(onDisplayFinish: () -> Unit = {})

    /**
     * Called after end of capture due to timeout.
     */
    fun captureTimeout(onDisplayFinish: () -> Unit = {})
}
