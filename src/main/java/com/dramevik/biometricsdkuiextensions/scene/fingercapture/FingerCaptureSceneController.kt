/*
 * Turns finger tracking results into on-screen rectangles for the finger scene. onTracking
 * prepares the scene from the first result's preview rectangle. Then, inside whenScenePrepared, it
 * converts each tracked rectangle, turns it a quarter turn into screen orientation and passes it
 * with its orientation to the drawer. The drawer field is shared state: init sets a unit-scale
 * one, and prepareDrawer replaces it with one built for a given scale.
 */
package com.dramevik.biometricsdkuiextensions.scene.fingercapture

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.scene.SceneController
import com.dramevik.biometricsdkuiextensions.settings.finger.FingerCaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.finger.FingerSceneSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FingerTracking

/**
 * Controller of finger scene. Calculates position of rectangles drawn on preview.
 */
internal class FingerCaptureSceneController(sceneView: Scene, captureSettings: FingerCaptureSettings) :
    SceneController(sceneView, captureSettings), FingerCaptureController {

    /**
     * Until prepareDrawer replaces this drawer, rectangles are drawn at scale 1 on both axes.
     */
    init {
        sceneDrawer = FingerCaptureSceneDrawer(
            Scale2D(DEFAULT_SCALE, DEFAULT_SCALE),
            sceneView,
            captureSettings.sceneSettings as FingerSceneSettings
        )
    }

    /**
     * Both drawers assigned in this class are FingerCaptureSceneDrawer, which implements
     * FingerCaptureDrawer, so the cast holds for them.
     */
    private fun getRectDrawer() = sceneDrawer as FingerCaptureDrawer

    override fun prepareDrawer(scale: Scale2D) {
        sceneDrawer = FingerCaptureSceneDrawer(scale, sceneView, captureSettings.sceneSettings as FingerSceneSettings)
    }

    /**
     * As finger preview is rotated and width and height are swapped we need scale attributes to be rotated.
     */
    override fun calculateScale(previewWidth: Int, previewHeight: Int): Scale2D {
        val (sceneWidth, sceneHeight) = getSceneViewSize()

        // Preview height pairs with scene width, and preview width with scene height. For example,
        // scene 960x1280, preview 640x480 and previewScale 1 give xScale 960/480 = 2 and yScale
        // 1280/640 = 2.
        val xScale = sceneWidth / (previewHeight * captureSettings.sceneSettings.previewScale.x)
        val yScale = sceneHeight / (previewWidth * captureSettings.sceneSettings.previewScale.y)

        return Scale2D(xScale, yScale)
    }

    override fun onTracking(trackingPoints: List<FingerTracking>) {
        // An empty list skips preparation, yet whenScenePrepared still gets the drawing block,
        // which would hand the drawer an empty list.
        if (trackingPoints.isNotEmpty()) {
            prepareScene(trackingPoints[0].previewRect)
        }
        whenScenePrepared {
            drawFingerRect(trackingPoints)
        }
    }

    private fun drawFingerRect(trackingPoints: List<FingerTracking>) {
        val rectsInfo = trackingPoints.map {
            val previewRect = it.previewRect.toAndroidRect()
            val fingerRect = it.rect.toAndroidRect()

            Pair(rotateRect(fingerRect, previewRect), it.getOrientationRect())
        }.toList()

        getRectDrawer().drawFingerRect(rectsInfo)
    }

    private fun rotateRect(rect: Rect, previewRect: Rect): RectF {
        val rotatedRect = RectF(rect)

        val matrix = Matrix()
        // Rotating 90° about the origin maps (x, y) to (-y, x), and shifting by the preview height
        // moves the result back to positive x. With preview height 480, rect (100, 50, 200, 150)
        // becomes (-150, 100, -50, 200), then (330, 100, 430, 200).
        matrix.setRotate(ROTATE_PREVIEW_FINGER)
        matrix.postTranslate(previewRect.height().toFloat(), TRANSLATE_AFTER_ROATE_DY)
        matrix.mapRect(rotatedRect)

        return rotatedRect
    }

    override fun captureSuccess(onDisplayFinish: () -> Unit) {
        super.captureSuccess(onDisplayFinish)
        onDisplayFinish()
    }

    override fun captureFailure(onDisplayFinish: () -> Unit) {
        super.captureFailure(onDisplayFinish)
        onDisplayFinish()
    }

    override fun captureTimeout(onDisplayFinish: () -> Unit) {
        super.captureTimeout(onDisplayFinish)
        onDisplayFinish()
    }

    private fun com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.Rect.toAndroidRect(): Rect {
        // The SDK rect holds an origin and a size, so right and bottom are origin plus size: x 10
        // and width 30 give left 10 and right 40.
        return Rect(x, y, x + width, y + height)
    }

    companion object {
        /**
         * Default scale of finger scene, no scale on finger ain't a problem.
         */
        private const val DEFAULT_SCALE = 1f

        /**
         * Finger preview is rotated, so to represent it on screen we need to rotate its rectangles by given angle.
         */
        private const val ROTATE_PREVIEW_FINGER = 90f

        /**
         * After rotation we translate finger rectangles to proper position.
         */
        private const val TRANSLATE_AFTER_ROATE_DY = 0f
    }
}
