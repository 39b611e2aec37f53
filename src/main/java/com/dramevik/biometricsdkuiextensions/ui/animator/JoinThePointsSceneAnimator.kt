/*
 * Runs the scene animations for a join-the-points challenge. At the start the covering view fades
 * out, and success, failure and timeout all run one finish sequence. That sequence brings the
 * challenge view to the front and fades the covering view back in. It then moves the target to a
 * zero translation and scales it by 3.5, calling the caller's callback only after the scale ends.
 */
package com.dramevik.biometricsdkuiextensions.ui.animator

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class JoinThePointsSceneAnimator(coveringView: View, challengeView: FrameLayout) :
    Animator(coveringView, challengeView), SceneAnimator {
    private val scalingTime = 500L
    private val movingTime = 500L
    private val scaleValue = 3.5f

    override fun animateStart(onAnimationEnd: () -> Unit) {
        fadeOutCoveringView(onAnimationEnd)
    }

    override fun animateCaptureSuccess(view: View, onAnimationEnd: () -> Unit) {
        finishAnimation(view, onAnimationEnd)
    }

    override fun animateCaptureFailure(view: View, onAnimationEnd: () -> Unit) {
        finishAnimation(view, onAnimationEnd)
    }

    override fun animateTimeout(view: View, onAnimationEnd: () -> Unit) {
        finishAnimation(view, onAnimationEnd)
    }

    private fun finishAnimation(targetView: View, onAnimationEnd: () -> Unit) {
        // This draws the challenge view above its siblings while the covering view fades in.
        challengeView.bringToFront()
        fadeInCoveringView { moveTargetToCenterAndScale(targetView, onAnimationEnd) }
    }

    private fun moveTargetToCenterAndScale(targetView: View, onAnimationEnd: () -> Unit) {
        // The move and the scale each take 500 ms, so the callback fires about 2700 ms after
        // finishAnimation starts (1700 + 500 + 500).
        moveTo(calculateMiddleOfCoveringView(), movingTime, targetView) {
            scaleView(scaleValue, scalingTime, targetView) { onAnimationEnd() }
        }
    }

    private fun makeLastTargetVisibleOverCoveringLayout(viewToBeOnTop: View) {
        challengeView.bringToFront()
        val additionalCoveringLayout = makeAdditionalCoveringLayout()
        challengeView.addView(additionalCoveringLayout)
        viewToBeOnTop.bringToFront()
        fadeIn(additionalCoveringLayout, {}, 100)
    }

    /**
     * The layer takes challengeView's current size, so both sides are 0 if challengeView has not
     * been laid out yet.
     */
    private fun makeAdditionalCoveringLayout(): View {
        return View(challengeView.context).apply {
            setBackgroundColor(Color.WHITE)
            alpha = 0.0f
            layoutParams = ViewGroup.LayoutParams(
                challengeView.width,
                challengeView.height
            )
        }
    }
}
