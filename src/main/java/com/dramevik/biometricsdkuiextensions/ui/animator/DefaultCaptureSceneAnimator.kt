/*
 * Every event reduces to one of the base Animator's two fades, and onAnimationEnd is passed
 * straight through, so the caller's callback runs when that fade ends. Success, failure and
 * timeout all share the same fade-in, so the three outcomes look the same here.
 */
package com.dramevik.biometricsdkuiextensions.ui.animator

import android.view.View
import android.widget.FrameLayout

/**
 * The animator of the scenes without targets (passive video, finger): the covering view fades out
 * at the start and fades back in at the end.
 */
class DefaultCaptureSceneAnimator(coveringView: View, challengeView: FrameLayout) :
    Animator(coveringView, challengeView), SceneAnimator {

    override fun animateStart(onAnimationEnd: () -> Unit) {
        fadeOutCoveringView(onAnimationEnd)
    }

    override fun animateCaptureSuccess(view: View, onAnimationEnd: () -> Unit) {
        fadeInCoveringView(onAnimationEnd)
    }

    override fun animateCaptureFailure(view: View, onAnimationEnd: () -> Unit) {
        fadeInCoveringView(onAnimationEnd)
    }

    override fun animateTimeout(view: View, onAnimationEnd: () -> Unit) {
        fadeInCoveringView(onAnimationEnd)
    }
}
