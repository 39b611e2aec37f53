/*
 * Handles SLAM face capture results. Each outcome runs the superclass handling first and then
 * shows a static image, passing onDisplayFinish on to it. Success shows the success image, while
 * both failure and timeout show the failure image.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.slam

import com.dramevik.biometricsdkuiextensions.scene.face.FaceCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.slam.SlamCaptureSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView

class SlamCaptureSceneController(sceneView: SceneView, settings: SlamCaptureSettings) :
    FaceCaptureSceneController(sceneView, settings) {

    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        super.captureSuccess(onDisplayFinish)
        showStaticImageSuccess(onDisplayFinish)
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        super.captureFailure(onDisplayFinish)
        showStaticImageFailure(onDisplayFinish)
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        super.captureTimeout(onDisplayFinish)
        showStaticImageFailure(onDisplayFinish)
    }
}
