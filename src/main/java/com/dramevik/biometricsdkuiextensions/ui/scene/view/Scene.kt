/*
 * Declares what a scene view exposes to its callers. Callers set up and restyle it from
 * SceneSettings. They show or hide its overlays, feedback, result icon, capture delay and
 * preparation view. They can also fetch its drawing, pointer, target, covering and root views to
 * work with them directly.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.view

import android.graphics.RectF
import android.view.View
import com.dramevik.biometricsdkuiextensions.settings.SceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.drawing.DrawingArea
import com.dramevik.biometricsdkuiextensions.ui.scene.pointer.PointerView
import com.dramevik.biometricsdkuiextensions.ui.scene.target.TargetView

interface Scene {

    fun getSceneSize(): Pair<Int, Int>

    /**
     * When callers pass only settings, targetCount defaults to 0.
     */
    fun prepareScene(settings: SceneSettings, targetCount: Int = 0)

    fun showOverlay()

    fun hideOverlay()

    fun applySettings(settings: SceneSettings)

    fun updateOverlayProgressBar(progress: Float)

    fun retrieveDrawingView(): DrawingArea

    fun retrievePointerView(): PointerView

    fun retrieveTargetViews(): List<TargetView>

    fun retrieveCoveringView(): View

    fun retrieveRootView(): View

    /**
     * Takes target and result styling along with the count, so a count change comes with the
     * settings for its targets.
     */
    fun setTargetCount(targetCount: Int, targetSettings: TargetSettings, resultSettings: ResultSettings)

    fun updateOvalOverlay(ovalOverlay: RectF)

    fun resetOvalOverlay()

    fun reset()

    fun stop()

    fun hideFeedback()

    fun showResultIcon(iconRes: Int, color: Int, onFinish: () -> Unit)

    fun hideResultIcon()

    fun hideCaptureDelay()

    /**
     * secondsToUnlock is a Long count of seconds, passed together with a message resource id.
     */
    fun showCaptureDelay(secondsToUnlock: Long, messageRes: Int)

    fun showNoTappingFeedback()

    fun hideNoTappingFeedback()

    /**
     * The listener is a no-argument callback, set apart from the calls that show and hide the
     * no-tapping feedback.
     */
    fun setNoTappingListener(listener: () -> Unit)

    fun hidePreparationView()

    fun showPreparationView()

    fun release()

    fun showFeedback(feedback: String)

    fun showPassiveVideoLayout()

    fun showDeviceVerticalTiltFeedback()

    fun hideDeviceVerticalTiltFeedback()
}
