/*
 * Drives the on-screen "join the points" face challenge from the SDK's pointer, target and
 * stability callbacks, drawing each change through the scene drawer. Pointer positions are drawn
 * either directly or, when interpolation is enabled, pushed into the interpolator and drawn when
 * its output callback (registered in prepareDrawer) fires. Target updates pick the active target
 * and mark finished ones as captured once full stability has connected them. Starting-point flags,
 * the current target and LocalCaptureInformation are shared across callbacks and cleared on stop
 * and destroy, so each challenge starts fresh.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.model.common.Point
import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.scene.face.FaceCaptureSceneController
import com.dramevik.biometricsdkuiextensions.scene.listeners.JTPCallbackListener
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsCaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint
import kotlin.math.abs

internal class JoinThePointsSceneController(sceneView: SceneView, settings: JoinThePointsCaptureSettings) :
    FaceCaptureSceneController(sceneView, settings), JTPCallbackListener {

    /**
     * Last target reported with isCurrent; the pointer hit test in update(currentPoint) runs
     * against it, and nothing is tested until one arrives.
     */
    private var currentTarget: Cr2dTargetPoint? = null

    /**
     * Casts whatever sceneDrawer holds at each read, so it follows the drawer replaced in
     * prepareDrawer.
     */
    private val pointsDrawer: JoinThePointsDrawer
        get() = sceneDrawer as JoinThePointsDrawer

    /**
     * Set once the first displayed pointer has placed the starting point; cleared by
     * cleanController.
     */
    private var startingPointSet: Boolean = false
    /**
     * Set once the first displayed target has sized and shown the starting point.
     */
    private var startingPointSizeSet: Boolean = false
    private val captureInformation = LocalCaptureInformation()
    private val jtpSettings = captureSettings as JoinThePointsCaptureSettings

    init {
        // Placeholder drawer at scale 1 until prepareDrawer supplies the real scale.
        sceneDrawer = JoinThePointsSceneDrawer(
            scale = Scale2D(DEFAULT_SCALE, DEFAULT_SCALE),
            sceneView = sceneView as Scene,
            settings = settings.sceneSettings as JoinThePointsSceneSettings
        )
    }

    override suspend fun onPreviewStarted() {
        // The interpolator is started before the base preview handling so it is running before
        // positions can arrive.
        if (jtpSettings.useInterpolation) {
            interpolator.start()
        }
        super.onPreviewStarted()
    }

    /**
     * Hides feedback, places the starting point on the first shown pointer, then draws the pointer
     * directly or hands it to the interpolator.
     */
    override fun update(currentPoint: Cr2dCurrentPoint) {
        whenChallengeIsRunning {
            if (currentPoint.shouldDisplay) {
                sceneView.hideFeedback()
                val pointer = Point(currentPoint.x, currentPoint.y)
                placeStartingPointAndEnablePointerIfUnset(pointer)
                if (jtpSettings.useInterpolation) {
                    interpolator.input(Position(pointer.x.toFloat(), pointer.y.toFloat()))
                } else {
                    pointsDrawer.drawPointerAt(pointer)
                    updateDottedLineNodeAfterFirstTargetJoined()
                }
                // The hit test uses the raw SDK coordinates, even when the drawn pointer is the
                // interpolated one.
                currentTarget?.let { animateTargetIfPointed(Point(currentPoint.x, currentPoint.y), it) }
            }
        }
    }

    /**
     * SDK target numbers are shifted to 1-based before drawing and before becoming the active
     * target.
     */
    override fun update(targetPoint: Cr2dTargetPoint) {
        whenChallengeIsRunning {
            if (targetPoint.shouldDisplay) {
                resizeStartingPointIfUnset()
                val properTargetNumber = properTargetNumber(targetPoint.number)
                pointsDrawer.setTargetSize(properTargetNumber, targetPoint.radius)
                pointsDrawer.drawTargetAt(Point(targetPoint.x, targetPoint.y), properTargetNumber)
                if (targetPoint.isCurrent) {
                    currentTarget = targetPoint
                    setNewCurrentTargetIfChanged(properTargetNumber)
                }
                markTarget(targetPoint)
                // Counts every displayed target update, not distinct targets, until reset.
                captureInformation.targetIndex++
            }
        }
    }

    private fun markTarget(targetPoint: Cr2dTargetPoint) {
        // True once targetIndex has reached targetsCount, i.e. after the first round of target
        // updates; with 3 targets, indexes 0 to 2 are false and index 3 onward is true. While
        // targetsCount is still 0, it is true from the start.
        val isTargetSecondOrNext = captureInformation.targetIndex > captureInformation.targetsCount - 1
        val isTargetFinished = !targetPoint.isCurrent
        // The connected flag is cleared after marking, so one full-stability connection marks the
        // active target only once.
        if (isTargetFinished && isTargetSecondOrNext && captureInformation.isActiveTargetConnected) {
            updateTargetNodesAfterJoin()
            pointsDrawer.drawTargetCaptured(activeTarget)
            captureInformation.isActiveTargetConnected = false
        }
    }

    /**
     * targetsCount is captured from the first call only and outside the running check, so it is
     * known before target updates are counted.
     */
    override fun update(targetsNumber: Int, stability: Int) {
        if (captureInformation.targetsCount == 0) {
            captureInformation.targetsCount = targetsNumber
        }
        whenChallengeIsRunning {
            // -1 means no active target
            if (activeTarget != NO_ACTIVE_TARGET_YET) {
                // full stability means the active target is connected
                if (stability == MAX_STABILITY) {
                    captureInformation.isActiveTargetConnected = true
                }
                pointsDrawer.drawStability(stability, activeTarget)
                setLastTargetAsCaptured(targetsNumber, stability)
            }
        }
    }

    /**
     * activeTarget is 1-based, so it equals targetsNumber for the last target. That target is
     * marked here on full stability without needing the non-current update that markTarget
     * requires.
     */
    private fun setLastTargetAsCaptured(targetsNumber: Int, stability: Int) {
        if (activeTarget == targetsNumber && stability == MAX_STABILITY) {
            updateTargetNodesAfterJoin()
            pointsDrawer.drawTargetCaptured(activeTarget)
        }
    }

    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        whenChallengeIsRunning {
            super.captureSuccess(onDisplayFinish)
            pointsDrawer.animateSuccess(onDisplayFinish)
        }
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        whenChallengeIsRunning {
            super.captureFailure(onDisplayFinish)
            pointsDrawer.animateCaptureFailure(activeTarget, onDisplayFinish)
        }
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        whenChallengeIsRunning {
            // The timeout animation starts before the base handling, unlike success and failure,
            // which call the base first.
            pointsDrawer.animateTimeoutFailure(activeTarget, onDisplayFinish)
            super.captureTimeout(onDisplayFinish)
        }
        // With no prepared scene, there is nothing to animate, so the finish callback runs
        // immediately.
        whenSceneNotPrepared {
            onDisplayFinish()
            super.captureTimeout(onDisplayFinish)
        }
    }

    override fun prepareScene() {
        sceneView.prepareScene(jtpSettings.sceneSettings, jtpSettings.targetCount)
    }

    override fun prepareDrawer(scale: Scale2D) {
        // Replaces the placeholder drawer with one at the real scale.
        sceneDrawer = JoinThePointsSceneDrawer(
            scale = scale,
            sceneView = sceneView,
            settings = captureSettings.sceneSettings as JoinThePointsSceneSettings
        )
        if (jtpSettings.useInterpolation) {
            // Interpolated positions are drawn through onInterpolatedPositionReceived, the
            // counterpart of the direct drawing path in update(currentPoint).
            interpolator.output(::onInterpolatedPositionReceived)
        }
    }

    private fun onInterpolatedPositionReceived(position: Position) {
        whenChallengeIsRunning {
            pointsDrawer.drawPointerAt(position)
            updateDottedLineNodeAfterFirstTargetJoined()
        }
    }

    private fun animateTargetIfPointed(pointerPosition: Point, targetPoint: Cr2dTargetPoint) {
        val point = Point(targetPoint.x, targetPoint.y)
        if (targetPointed(pointerPosition, point, targetPoint.radius)) {
            pointsDrawer.drawTargetPointing(properTargetNumber(targetPoint.number))
            pointsDrawer.drawPointerCollisionWithActiveTarget()
        } else {
            pointsDrawer.drawPointerNoCollisionWithActiveTarget()
            pointsDrawer.drawTargetNoMorePointed(properTargetNumber(targetPoint.number))
        }
    }

    /**
     * Square box test, not a circle. With radius 10, an offset of (8, 9) counts as a hit even
     * though its straight-line distance is about 12.
     */
    private fun targetPointed(pointerPosition: Point, currentTargetPosition: Point, radius: Int): Boolean {
        val absX = abs(pointerPosition.x - currentTargetPosition.x)
        val absY = abs(pointerPosition.y - currentTargetPosition.y)
        return absX <= radius && absY <= radius
    }

    private fun setNewCurrentTargetIfChanged(nextTarget: Int) {
        // Redraws the ready state only when the active target actually changes, not on every
        // repeated current-target update.
        if (activeTarget != nextTarget) {
            activeTarget = nextTarget
            pointsDrawer.drawTargetReadyToCapture(activeTarget)
        }
    }

    private fun updateDottedLineNodeAfterFirstTargetJoined() {
        // The pointer line node is activeTarget - 1, so active target 2 updates node 1. Values of
        // 0 or below, including the -1 "no active target" value, are skipped.
        if (activeTarget > 0) {
            (sceneDrawer as JoinThePointsSceneDrawer).updatePointerNode(activeTarget - 1)
        }
    }

    private fun updateTargetNodesAfterJoin() {
        (sceneDrawer as JoinThePointsSceneDrawer).updateTargetNodes(activeTarget)
    }

    override fun stop() {
        // Stops the interpolator before the base stop, then clears the local state so the next
        // challenge redraws the starting point and re-reads the target count.
        if (jtpSettings.useInterpolation) {
            interpolator.stop()
        }
        super.stop()
        cleanController()
    }

    override fun destroy() {
        super.destroy()
        cleanController()
    }

    private fun cleanController() {
        captureInformation.reset()
        currentTarget = null
        startingPointSet = false
        startingPointSizeSet = false
    }

    private fun placeStartingPointAndEnablePointerIfUnset(point: Point) {
        if (!startingPointSet) {
            (sceneDrawer as JoinThePointsSceneDrawer).drawStartingPointAt(point)
            pointsDrawer.pointerVisible()
            startingPointSet = true
        }
    }

    private fun resizeStartingPointIfUnset() {
        if (!startingPointSizeSet) {
            (sceneDrawer as JoinThePointsSceneDrawer).setStartingPointSizeAndShow()
            startingPointSizeSet = true
        }
    }

    // targets are counted starting from 0 in JTP while here starting from 1
    private fun properTargetNumber(actualTargetNumber: Int) = actualTargetNumber + 1

    private companion object {
        const val DEFAULT_SCALE = 1.0f
    }

    /**
     * Progress of the current challenge, shared between the target and stability callbacks.
     */
    private data class LocalCaptureInformation(
        var isActiveTargetConnected: Boolean = false,
        var targetIndex: Int = 0,
        var targetsCount: Int = 0
    ) {
        fun reset() {
            isActiveTargetConnected = false
            targetsCount = 0
            targetIndex = 0
        }
    }
}
