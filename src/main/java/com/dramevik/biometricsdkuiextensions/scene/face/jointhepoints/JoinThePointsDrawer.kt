/*
 * Lets the join-the-points scene drive its view through small commands: the pointer is shown,
 * hidden and moved, and each target, named by its number, is placed, sized and marked as pointed,
 * ready or captured. The success and failure animations take a callback that runs when they end.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.model.common.Point
import com.dramevik.biometricsdkuiextensions.model.common.Position

/**
 * Draws the join-the-points scene: the pointer that follows the face and the numbered targets.
 */
interface JoinThePointsDrawer {
    fun pointerVisible()
    fun pointerInvisible()
    /**
     * Overloaded for the capture's integer Point and the view's float Position, so the pointer can
     * be moved from either kind of coordinate.
     */
    fun drawPointerAt(position: Point)
    fun drawPointerAt(position: Position)
    fun drawTargetAt(position: Point, targetNumber: Int)
    fun drawStability(stability: Int, targetNumber: Int)
    fun animateSuccess(onAnimationEnd: () -> Unit)
    fun animateCaptureFailure(activeTarget: Int, onAnimationEnd: () -> Unit)
    fun animateTimeoutFailure(activeTarget: Int, onAnimationEnd: () -> Unit)
    fun drawTargetReadyToCapture(targetNumber: Int)
    fun drawTargetCaptured(targetNumber: Int)
    fun setTargetSize(targetNumber: Int, size: Int)
    fun drawTargetPointing(targetNumber: Int)
    fun drawTargetNoMorePointed(targetNumber: Int)
    fun drawPointerCollisionWithActiveTarget()
    fun drawPointerNoCollisionWithActiveTarget()
}
