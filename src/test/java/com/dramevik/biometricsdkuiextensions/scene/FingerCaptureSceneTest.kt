/*
 * Checks where FingerCaptureSceneController draws the tracked finger by rendering the scene's
 * drawing view into a bitmap and sampling pixels. Tracking updates move or remove the outline, and
 * captureSuccess ends the scene.
 */
package com.dramevik.biometricsdkuiextensions.scene

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.dramevik.biometricsdkuiextensions.model.common.extensions.finger.rectangle
import com.dramevik.biometricsdkuiextensions.model.common.extensions.finger.scene
import com.dramevik.biometricsdkuiextensions.scene.fingercapture.FingerCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.finger.fingerCaptureSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FingerTracking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FingerCaptureSceneTest {
    private lateinit var sceneView: SceneView
    private var controller: FingerCaptureSceneController? = null

    @After
    fun destroyScene() {
        controller?.destroy()
    }

    /**
     * The bitmap matches the 720 × 1280 scene, so pixel coordinates are scene coordinates;
     * anything not drawn stays transparent.
     */
    private fun drawn(): Bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).also {
        (sceneView.retrieveDrawingView() as View).draw(Canvas(it))
    }

    /**
     * The camera's preview lies on its side (640 x 360 for a 720 x 1280 scene: twice as large once
     * turned), so a finger found at (100, 50), 200 x 100 in it is outlined turned a quarter,
     * at 420..620 across and 200..600 down the scene.
     */
    @Test
    fun fingersAreOutlinedWhereTheCaptureTracksThem() {
        sceneView = sceneView()
        val controller = FingerCaptureSceneController(sceneView, fingerCaptureSettings {
            scene { rectangle { color = Color.RED; strokeWidth = 10f } }
        })
        this.controller = controller
        controller.start(startedCapture) {}
        idle()

        controller.onTracking(listOf(FingerTracking(BiometricLocation.FINGER_RIGHT_INDEX, 100, 50, 200, 100, 640, 360, 0)))
        var picture = drawn()
        // These are the midpoints of the four edges: x 420 and 620 at the centre height (200 +
        // 600) / 2 = 400, and y 200 and 600 at the centre width (420 + 620) / 2 = 520.
        for ((x, y) in listOf(420 to 400, 620 to 400, 520 to 200, 520 to 600)) {
            assertEquals("edge at $x,$y", Color.RED, picture.getPixel(x, y))
        }
        // The centre stays transparent, so the rectangle is only stroked; (400, 400) lies 20
        // pixels left of the left edge, outside the 10-pixel stroke.
        assertEquals(Color.TRANSPARENT, picture.getPixel(520, 400))
        assertEquals(Color.TRANSPARENT, picture.getPixel(400, 400))

        // no finger in sight: the outline goes
        controller.onTracking(emptyList())
        picture = drawn()
        assertEquals(Color.TRANSPARENT, picture.getPixel(420, 400))

        var finished = false
        controller.captureSuccess { finished = true }
        // No idle is needed, because the finger scene reports its end within captureSuccess.
        assertTrue(finished)
    }
}
