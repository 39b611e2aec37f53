/*
 * Draws the passive-video capture scene on a Scene. It shows the passive-video layout on start and
 * maps face ovals from scene coordinates to scaled screen rectangles. Each progress update also
 * shows the scanning feedback. Teardown clears the drawing data and hides the covering view.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.passivevideo

import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingNone
import com.dramevik.biometricsdkuiextensions.scene.SceneDrawer
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.animator.DefaultCaptureSceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.animator.SceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOval
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene

class PassiveVideoSceneDrawer(
    scale: Scale2D,
    sceneView: Scene,
    val settings: PassiveVideoSceneSettings
) :
    SceneDrawer(scale, sceneView), PassiveVideoDrawer {

    /**
     * The animator works on the covering view and on the drawing view, which is cast to
     * FrameLayout.
     */
    override fun animator(): SceneAnimator {
        return DefaultCaptureSceneAnimator(
            sceneView.retrieveCoveringView(),
            sceneView.retrieveDrawingView() as FrameLayout
        )
    }

    override fun onStart() {
        this.sceneView.showPassiveVideoLayout()
    }

    /**
     * Passing DrawingNone clears what the drawing view rendered; the covering view is then set to
     * GONE.
     */
    override fun destroy() {
        sceneView.retrieveDrawingView().passDrawingData(DrawingNone())
        this.sceneView.retrieveCoveringView().visibility = View.GONE
    }

    override fun updateOvalOverlay(faceOval: FaceOval) {
        sceneView.updateOvalOverlay(toAndroidComponent(faceOval))
    }

    /**
     * The scanning feedback from the settings is shown again on every progress update, not only on
     * the first one.
     */
    override fun updateOverlayProgressBar(progress: Float) {
        sceneView.showFeedback(settings.faceOverlaySettings.scanningFeedback)
        sceneView.updateOverlayProgressBar(progress)
    }

    override fun reset() {
        sceneView.resetOvalOverlay()
    }

    /**
     * Center and size are turned into left, top, right and bottom edges and then multiplied by
     * scale; for example, center (100, 200), size 80x120 and scale (2, 2) give RectF(120, 280,
     * 280, 520).
     */
    private fun toAndroidComponent(faceOval: FaceOval): RectF {
        return RectF(
            (faceOval.centerX - faceOval.width / 2) * scale.x,
            (faceOval.centerY - faceOval.height / 2) * scale.y,
            (faceOval.centerX + faceOval.width / 2) * scale.x,
            (faceOval.centerY + faceOval.height / 2) * scale.y
        )
    }
}
