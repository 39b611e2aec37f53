/*
 * Face drawer with nothing of its own to draw: its animator fades the scene view's covering view
 * over the drawing view, onStart does nothing, and destroy hands the drawing view a DrawingNone so
 * that anything drawn earlier is cleared.
 */
package com.dramevik.biometricsdkuiextensions.scene.face

import android.widget.FrameLayout
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingNone
import com.dramevik.biometricsdkuiextensions.scene.SceneDrawer
import com.dramevik.biometricsdkuiextensions.ui.animator.DefaultCaptureSceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.animator.SceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene

/**
 * The drawer of a face scene that draws no element of its own (the passive capture): the scene
 * view shows its overlays, and the drawing area stays empty.
 */
internal class FaceCaptureSceneDrawer(scale: Scale2D, sceneView: Scene) : SceneDrawer(scale, sceneView) {

    /**
     * The drawing view is cast to FrameLayout for the animator; a drawing view of any other type
     * makes this cast throw ClassCastException.
     */
    override fun animator(): SceneAnimator = DefaultCaptureSceneAnimator(
        sceneView.retrieveCoveringView(),
        sceneView.retrieveDrawingView() as FrameLayout
    )

    override fun onStart() {}

    override fun destroy() {
        sceneView.retrieveDrawingView().passDrawingData(DrawingNone())
    }
}
