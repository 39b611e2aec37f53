/*
 * Draws the join-the-points face challenge: it places a pointer view and numbered target views on
 * the scene, rescaling incoming positions by the drawer's scale, and renders connecting lines
 * through the scene's drawing view. Captured targets are joined by solid segments cached in
 * targetNodes, and a dotted segment from the pointer back to the last captured target is cached in
 * pointerNode. updateTargetNodes and updatePointerNode rebuild these caches and then call
 * drawLines, which passes them together as one DrawingPath. The end-of-capture animations disable
 * the pointer before redrawing, so the dotted segment is dropped, and destroy hides the pointer,
 * clears the drawing and resets both caches.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints

import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import android.widget.FrameLayout

import com.dramevik.biometricsdkuiextensions.model.common.Point
import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingNone
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingPath
import com.dramevik.biometricsdkuiextensions.model.drawing.PathNode
import com.dramevik.biometricsdkuiextensions.scene.SceneController
import com.dramevik.biometricsdkuiextensions.scene.SceneDrawer
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.animator.JoinThePointsSceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.animator.SceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.scene.pointer.PointerView
import com.dramevik.biometricsdkuiextensions.ui.scene.target.TargetView
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene

class JoinThePointsSceneDrawer(
        scale: Scale2D,
        sceneView: Scene,
        settings: JoinThePointsSceneSettings
) : SceneDrawer(scale, sceneView), JoinThePointsDrawer {

    // TARGETS
    private val pointerView: PointerView = sceneView.retrievePointerView()
    /**
     * Targets are addressed by index into this list everywhere below, so a targetNumber outside 0
     * until size throws; index 0 also serves as the starting point.
     */
    private val targetList: List<TargetView> = sceneView.retrieveTargetViews()
    // LINES
    private val lineStyleSolid = lineStyleSolid(settings)
    private val linestyleDotted = lineStyleDotted()
    /**
     * Dotted pointer-to-target segment; it stays null until updatePointerNode runs and is null
     * again after destroy, and while null drawLines adds no dotted line.
     */
    private var pointerNode: PathNode? = null
    /**
     * Solid segments between consecutive captured targets, replaced as a whole by
     * updateTargetNodes.
     */
    private var targetNodes = listOf<PathNode>()

    override fun onStart() {
        // The covering view is hidden as the scene starts; the animator below is built around the
        // same view.
        sceneView.retrieveCoveringView().visibility = View.INVISIBLE
    }

    override fun animator(): SceneAnimator = JoinThePointsSceneAnimator(
            coveringView = sceneView.retrieveCoveringView(),
            challengeView = sceneView.retrieveDrawingView() as FrameLayout
    )

    // POINTER
    override fun pointerVisible() {
        pointerView.enable()
    }

    override fun pointerInvisible() {
        pointerView.disable()
    }

    override fun drawPointerAt(position: Point) {
        // Converts the incoming position into view coordinates with the base class's scale before
        // moving the pointer.
        val position = rescalePosition(position)
        pointerView.updatePosition(position)
    }

    override fun drawPointerAt(position: Position) {
        val position = rescalePosition(position)
        pointerView.updatePosition(position)
    }

    // TARGETS
    // region DRAWING TARGET POINTS
    override fun drawTargetAt(position: Point, targetNumber: Int) {
        rescalePosition(position)
                .let { position ->
                    targetList[targetNumber].updatePosition(position).spawn(targetNumber)
                }
    }

    override fun drawStability(stability: Int, targetNumber: Int) {
        targetList[targetNumber].updateStability(stability)
    }

    override fun animateSuccess(onAnimationEnd: () -> Unit) {
        // Success always concerns the final target. The pointer is disabled before the redraw, so
        // drawLines leaves out the dotted segment and only the solid path remains under the
        // success animation.
        targetList.last().apply {
            captureSuccessIcon()
            sceneView.retrievePointerView().disable()
            forceRedrawingLine(targetList.size - 1)
            animator.animateCaptureSuccess(view(), onAnimationEnd)
        }

    }

    override fun animateCaptureFailure(activeTarget: Int, onAnimationEnd: () -> Unit) {
        // Nothing is animated when no target has become active, and onAnimationEnd is then not
        // called. Otherwise lines are redrawn up to the target before the active one: activeTarget
        // 3 redraws with 2. The pointer line is dropped because the pointer was just disabled.
        if (activeTarget != SceneController.NO_ACTIVE_TARGET_YET) {
            targetList[activeTarget].apply {
                captureFailureIcon()
                sceneView.retrievePointerView().disable()
                forceRedrawingLine(activeTarget - 1)
                animator.animateCaptureFailure(view(), onAnimationEnd)
            }
        }
    }

    override fun animateTimeoutFailure(activeTarget: Int, onAnimationEnd: () -> Unit) {
        // Same flow as capture failure, but it ends with the timeout animation.
        if (activeTarget != SceneController.NO_ACTIVE_TARGET_YET) {
            targetList[activeTarget].apply {
                captureFailureIcon()
                sceneView.retrievePointerView().disable()
                forceRedrawingLine(activeTarget - 1)
                animator.animateTimeout(view(), onAnimationEnd)
            }
        }
    }

    override fun drawTargetReadyToCapture(targetNumber: Int) {
        targetList[targetNumber].setActive()
    }

    override fun drawTargetCaptured(targetNumber: Int) {
        targetList[targetNumber].setCaptured()
    }

    override fun setTargetSize(targetNumber: Int, size: Int) {
        // Target size is scaled with the horizontal scale factor only.
        targetList[targetNumber].setSizeAndShow(size, scale.x)
    }

    override fun drawTargetPointing(targetNumber: Int) {
        targetList[targetNumber].pointed()
    }

    override fun drawTargetNoMorePointed(targetNumber: Int) {
        targetList[targetNumber].notPointed()
    }

    override fun drawPointerCollisionWithActiveTarget() {
        pointerView.pointerOverActiveTarget()
    }

    override fun drawPointerNoCollisionWithActiveTarget() {
        pointerView.pointerLeftActiveTarget()
    }
    // endregion

    // region LINES HANDLING
    fun drawStartingPointAt(position: Point) {
        // Only repositions target 0; setStartingPointSizeAndShow makes it visible.
        rescalePosition(position)
                .let { targetList[0].updatePosition(it) }
    }

    fun setStartingPointSizeAndShow() {
        targetList[0].setStartingPointSizeAndShow(scale.x).setStartingPoint()
    }

    fun drawLines(lastCapturedTarget: Int) {
        // The argument only decides whether the pointer segment is drawn; the solid segments come
        // from targetNodes as last built.
        val drawablePaths = mutableListOf<PathNode>()

        drawablePaths.addAll(targetNodes)

        // The dotted line is skipped once the last target is captured or while the pointer is
        // disabled.
        if (!isLastTarget(lastCapturedTarget) && isPointerEnabled()) {
            pointerNode?.let {
                drawablePaths.add(it)
            }
        }

        sceneView.retrieveDrawingView().passDrawingData(DrawingPath(drawablePaths))
    }

    fun updatePointerNode(lastCapturedTarget: Int) {
        // The dotted node must be rebuilt before the drawLines call below, which reads
        // pointerNode.
        pointerNode = calculatePathBetweenLastTargetAndPointer(
                pointerPosition = pointerView.position(),
                targetPosition = targetList[lastCapturedTarget].position(),
                pointerOffset = pointerOffset(),
                targetOffset = targetOffset(lastCapturedTarget)
        )

        // The pointer's origin follows the last captured target, the same point where the dotted
        // line ends.
        pointerView.updateOriginPosition(targetList[lastCapturedTarget].position())

        drawLines(lastCapturedTarget)
    }

    fun updateTargetNodes(lastCapturedTarget: Int) {
        val paths = mutableListOf<PathNode>()

        // A negative index, such as no target captured yet, leaves the list empty and clears all
        // solid lines. For lastCapturedTarget 2 the loop yields two segments, 1 to 0 and 2 to 1;
        // target 0 adds none because it has no predecessor.
        if (lastCapturedTarget >= 0) {
            for (target in 0..lastCapturedTarget) {
                if (target - 1 >= 0) {
                    paths.add(
                            calculatePathBetweenTargets(
                                    p1 = targetList[target].position(),
                                    p2 = targetList[target - 1].position(),
                                    offsetP1 = targetOffset(target),
                                    offsetP2 = targetOffset(target - 1)
                            )
                    )
                }
            }
        }

        targetNodes = paths

        drawLines(lastCapturedTarget)
    }

    private fun isLastTarget(targetNumber: Int): Boolean {
        return targetNumber == targetList.size - 1
    }

    // endregion

    private fun calculatePathBetweenTargets(
            p1: Position,
            p2: Position,
            offsetP1: Float,
            offsetP2: Float
    ): PathNode = Path().let { path ->
        path.moveTo(p1.x + offsetP1, p1.y + offsetP1)
        // Each endpoint is shifted by its own target's radius on both axes.
        path.lineTo(p2.x + offsetP2, p2.y + offsetP2)

        PathNode(path, lineStyleSolid)
    }

    private fun calculatePathBetweenLastTargetAndPointer(
            pointerPosition: Position,
            targetPosition: Position,
            pointerOffset: Float,
            targetOffset: Float
    ): PathNode = Path().let { path ->
        path.rMoveTo(pointerPosition.x + pointerOffset, pointerPosition.y + pointerOffset)
        // Runs from the pointer to the target with the same radius shift on both axes and is drawn
        // with the dashed paint.
        path.lineTo(targetPosition.x + targetOffset, targetPosition.y + targetOffset)

        PathNode(path, linestyleDotted)
    }

    private fun lineStyleDotted(): Paint = lineStyle()
            .apply {
                style = Paint.Style.STROKE
                strokeWidth = LINE_STROKE_WIDTH_DOTTED
                // Dashes and gaps of 20 units each, with the pattern starting 5 units in.
                pathEffect = DashPathEffect(LINE_DOTTED_INTERVALS, LINE_DOTTED_PHASE)
            }

    private fun lineStyleSolid(settings: JoinThePointsSceneSettings): Paint = lineStyle()
            .apply {
                // Alpha is set after lineStyle assigns the white color, because setting a Paint's
                // color also overwrites its alpha.
                alpha = opacityToAlpha(settings.lineOpacity)
                strokeWidth = LINE_STROKE_WIDTH_SOLID
            }

    private fun lineStyle(): Paint = Paint()
            .apply {
                color = LINE_COLOR
                style = LINE_STYLE
            }

    /**
     * The views' radii serve as offsets that shift the line endpoints.
     */
    private fun targetOffset(targetNumber: Int): Float = targetList[targetNumber].radius()

    private fun pointerOffset(): Float = pointerView.radius()

    private fun forceRedrawingLine(lastCapturedTargetNumber: Int) {
        drawLines(lastCapturedTargetNumber)
    }

    private fun isPointerEnabled(): Boolean = sceneView.retrievePointerView().enabled()

    /**
     * Returns to the initial state: the pointer is hidden, DrawingNone clears the drawing view,
     * and both caches are emptied, so a later drawLines draws nothing until they are rebuilt.
     */
    override fun destroy() {
        pointerInvisible()
        sceneView.retrieveDrawingView().passDrawingData(DrawingNone())
        pointerNode = null
        targetNodes = emptyList()
    }

    /**
     * Maps 0..1 opacity to alpha by 256, so 0.5 gives 128, and 1.0 is held at Paint's 255
     * maximum.
     */
    private fun opacityToAlpha(opacity: Float): Int = (opacity * 256).toInt().coerceAtMost(255)

    companion object {
        // LINES
        private const val LINE_COLOR = Color.WHITE
        private const val LINE_STROKE_WIDTH_SOLID = 12f
        private val LINE_STYLE = Paint.Style.STROKE
        // The dotted stroke is wider than the 12f solid stroke.
        private const val LINE_STROKE_WIDTH_DOTTED = 17f
        private val LINE_DOTTED_INTERVALS = floatArrayOf(20f, 20f)
        private const val LINE_DOTTED_PHASE = 5f
    }
}
