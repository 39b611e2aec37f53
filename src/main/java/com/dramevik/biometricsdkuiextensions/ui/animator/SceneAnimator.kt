/*
 * Each animation reports its end through onAnimationEnd; the three end animations also receive a
 * view.
 */
package com.dramevik.biometricsdkuiextensions.ui.animator

import android.view.View

/**
 * The animations of a scene at its start and at the end of the capture.
 */
interface SceneAnimator {
    fun animateStart(onAnimationEnd: () -> Unit)
    fun animateCaptureSuccess(view: View, onAnimationEnd: () -> Unit)
    fun animateCaptureFailure(view: View, onAnimationEnd: () -> Unit)
    fun animateTimeout(view: View, onAnimationEnd: () -> Unit)
}
