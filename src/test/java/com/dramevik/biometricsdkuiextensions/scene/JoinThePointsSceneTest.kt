package com.dramevik.biometricsdkuiextensions.scene

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints.JoinThePointsSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.joinThePointsChallengeSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.IBioCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JoinThePointsSceneTest {

    /** A capture whose preview starts at once; the scene only asks it to start and stop it. */
    private val captureHandler = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(IBioCaptureHandler::class.java)
    ) { _, method, args ->
        if (method.name == "startPreview") (args[0] as PreviewStatusListener).onStarted()
        null
    } as IBioCaptureHandler

    private var controller: JoinThePointsSceneController? = null

    /** The scene is destroyed as its screen does: its preview surface leaves the engine's views. */
    @After
    fun destroyScene() {
        controller?.destroy()
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun targetsAreDrawnWhereTheCaptureReportsThemAndTheSceneEndsOnSuccess() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sceneView = SceneView(activity)
        activity.setContentView(sceneView, ViewGroup.LayoutParams(720, 1280))
        sceneView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        sceneView.layout(0, 0, 720, 1280)

        val controller = JoinThePointsSceneController(sceneView, joinThePointsChallengeSettings { targetCount = 2 })
        this.controller = controller
        var started = false
        controller.start(captureHandler) { started = true }
        idle()
        assertTrue(started)

        // The first tracked face gives the preview's size: the scene is laid out for two targets
        // (after the starting point) at the scale of a preview as large as the scene.
        controller.onTracking(listOf(FaceTracking(BiometricLocation.FACE_FRONTAL, 300, 400, 200, 200, 720, 1280)))
        val targets = sceneView.retrieveTargetViews()
        assertEquals(3, targets.size)

        controller.update(Cr2dTargetPoint(300, 400, 40, true, 0, true))
        val first = targets[1]
        assertEquals(View.VISIBLE, first.view().visibility)
        assertEquals(300f, first.position().x + first.view().width / 2f, 0.5f)
        assertEquals(400f, first.position().y + first.view().height / 2f, 0.5f)

        // The face reaches the target: the pointer shows, and a capture hint is written in the
        // scene's feedback panel.
        controller.update(Cr2dCurrentPoint(300, 400, true))
        assertEquals(View.VISIBLE, (sceneView.retrievePointerView() as View).visibility)
        controller.bioCaptureFeedbackListener.onCaptureInfo(BioCaptureInfo.FACE_INFO_COME_BACK_FIELD, null)
        val feedback = sceneView.findViewById<TextView>(R.id.feedbackText)
        for (i in 0 until 50) {
            if (feedback.text.isNotEmpty()) break
            Thread.sleep(20)
            idle()
        }
        assertEquals("Come back in the camera field", feedback.text.toString())

        var finished = false
        controller.captureSuccess { finished = true }
        idle(10_000)
        assertTrue(finished)
    }
}
