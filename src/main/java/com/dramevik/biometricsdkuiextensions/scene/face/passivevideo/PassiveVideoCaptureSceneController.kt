/*
 * Drives the passive-video face capture scene by building a PassiveVideoSceneDrawer sized to the
 * scene view and forwarding oval and progress updates to it. The last oval received is kept in
 * faceOval so that prepareDrawer can reapply it to a newly built drawer. Each drawer call casts
 * sceneDrawer to PassiveVideoDrawer, so these methods need a drawer of that kind in place. After
 * each capture outcome, the overlay is hidden and onDisplayFinish is invoked right away.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.passivevideo

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.scene.SceneDrawer
import com.dramevik.biometricsdkuiextensions.scene.face.FaceCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoCaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.passivevideo.PassiveVideoSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOval
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView

class PassiveVideoCaptureSceneController(
    sceneView: SceneView,
    captureSettings: PassiveVideoCaptureSettings
) : FaceCaptureSceneController(sceneView, captureSettings) {

    /**
     * Last oval passed to ovalOverlayUpdate; while it is still null, prepareDrawer draws no oval.
     */
    private var faceOval: FaceOval? = null

    /**
     * Each outcome handler runs the superclass handling first, then hides the overlay and calls
     * onDisplayFinish directly.
     */
    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        super.captureSuccess(onDisplayFinish)
        sceneView.hideOverlay()
        onDisplayFinish()
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        super.captureFailure(onDisplayFinish)
        sceneView.hideOverlay()
        onDisplayFinish()
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        super.captureTimeout(onDisplayFinish)
        sceneView.hideOverlay()
        onDisplayFinish()
    }

    /**
     * Replaces the drawer for a new scale; reapplying the stored oval keeps the overlay visible
     * after the swap.
     */
    override fun prepareDrawer(scale: Scale2D) {
        sceneDrawer =
            PassiveVideoSceneDrawer(scale, sceneView, captureSettings.sceneSettings as PassiveVideoSceneSettings)
        faceOval?.let { (sceneDrawer as PassiveVideoDrawer).updateOvalOverlay(it) }
    }

    /**
     * The drawer is built with a scale from the view's current size before tilt handling and the
     * feedback dispatcher start.
     */
    override suspend fun onPreviewStarted() {
        sceneDrawer = PassiveVideoSceneDrawer(
            getDefaultScale(sceneView.getSceneSize()),
            sceneView,
            captureSettings.sceneSettings as PassiveVideoSceneSettings
        )
        handleVerticalTilt()
        startFeedbackDispatcher()
    }

    override fun reset() {
        super.reset()
        (sceneDrawer as PassiveVideoDrawer).reset()
    }

    fun showPreparingView() {
        sceneView.showPreparationView()
    }

    fun hidePreparingView() {
        sceneView.hidePreparationView()
    }

    /**
     * The oval is stored before it is forwarded so that a later prepareDrawer can redraw it.
     */
    fun ovalOverlayUpdate(faceOval: FaceOval) {
        this.faceOval = faceOval
        (sceneDrawer as PassiveVideoDrawer).updateOvalOverlay(faceOval)
    }

    fun updateProgress(progress: Float) {
        (sceneDrawer as PassiveVideoDrawer).updateOverlayProgressBar(progress)
    }

    /**
     * Scale is the view size divided by SceneDrawer.DEFAULT_SCENE_SIZE on each axis; for example,
     * a 1080x1920 view against a 540x960 default gives (2, 2).
     */
    private fun getDefaultScale(sceneSize: Pair<Int, Int>): Scale2D {
        return Scale2D(
            sceneSize.first.toFloat() / SceneDrawer.DEFAULT_SCENE_SIZE.x,
            sceneSize.second.toFloat() / SceneDrawer.DEFAULT_SCENE_SIZE.y
        )
    }
}
