/*
 * Runs JoinThePointsSceneController on a SceneView with Robolectric's choreographer paused and
 * stepping at 16 ms frames, so pointer motion and animations advance only as the tests idle. start
 * returns a started controller that has been sent one tracked face. Tests then push
 * Cr2dTargetPoint and Cr2dCurrentPoint updates and check the target views, the pointer and the
 * feedback text the controller lays out. The two-integer update, sent between frames, decides when
 * a target is marked captured.
 */
package com.dramevik.biometricsdkuiextensions.scene

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.scene
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints.target
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.pulseAnimation
import com.dramevik.biometricsdkuiextensions.scene.face.jointhepoints.JoinThePointsSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsCaptureSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.joinThePointsChallengeSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.FaceTracking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JoinThePointsSceneTest {
    private lateinit var sceneView: SceneView
    /**
     * Kept so that destroyScene reaches the controller of whichever test started one.
     */
    private var controller: JoinThePointsSceneController? = null

    /** The scene is destroyed as its screen does: its preview surface leaves the engine's views. */
    @After
    fun destroyScene() {
        controller?.destroy()
    }

    /** A started scene for two targets, laid out by the first tracked face at the scene's scale. */
    private fun start(settings: JoinThePointsCaptureSettings): JoinThePointsSceneController {
        // frames at a display's pace, as the pointer and the animations run on them
        ShadowChoreographer.setPaused(true)
        // 16 ms per frame is roughly 60 frames a second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        sceneView = sceneView()
        val controller = JoinThePointsSceneController(sceneView, settings)
        this.controller = controller
        var started = false
        controller.start(startedCapture) { started = true }
        idle()
        assertTrue(started)
        // The frame size sent with the face is 720 × 1280, and later assertions find target and
        // pointer centres at the reported coordinates unscaled.
        controller.onTracking(listOf(FaceTracking(BiometricLocation.FACE_FRONTAL, 300, 400, 200, 200, 720, 1280)))
        return controller
    }

    @Test
    fun targetsAreDrawnWhereTheCaptureReportsThemAndTheSceneEndsOnSuccess() {
        // as the face screen sets it: the pointer glides to the face's positions frame by frame
        val controller = start(joinThePointsChallengeSettings { targetCount = 2; useInterpolation = true })
        // the starting point and the two targets
        val targets = sceneView.retrieveTargetViews()
        assertEquals(3, targets.size)

        controller.update(Cr2dTargetPoint(300, 400, 40, true, 0, true))
        val first = targets[1]
        assertEquals(View.VISIBLE, first.view().visibility)
        // position is the view's top-left corner, so half its width is added to get its centre;
        // 0.5 allows for rounding to whole pixels.
        assertEquals(300f, first.position().x + first.view().width / 2f, 0.5f)
        assertEquals(400f, first.position().y + first.view().height / 2f, 0.5f)

        // The face reaches the target: the pointer shows, and a capture hint is written in the
        // scene's feedback panel.
        controller.update(Cr2dCurrentPoint(300, 400, true))
        // 100 ms is about six 16 ms frames, which is enough for the interpolated pointer to reach
        // 300, 400.
        idle(100)
        val pointer = sceneView.retrievePointerView() as View
        assertEquals(View.VISIBLE, pointer.visibility)
        assertEquals(300f, pointer.x + pointer.width / 2f, 0.5f)
        assertEquals(400f, pointer.y + pointer.height / 2f, 0.5f)
        controller.bioCaptureFeedbackListener.onCaptureInfo(BioCaptureInfo.FACE_INFO_COME_BACK_FIELD, null)
        val feedback = sceneView.findViewById<TextView>(R.id.feedbackText)
        // idleUntil runs frames until the hint is written, rather than checking right after
        // onCaptureInfo returns.
        assertTrue(idleUntil { feedback.text.isNotEmpty() })
        assertEquals("Come back in the camera field", feedback.text.toString())

        var finished = false
        controller.captureSuccess { finished = true }
        // The end callback comes only as frames run, so three seconds are idled before it is
        // checked.
        idle(3000)
        assertTrue(finished)
    }

    /** The current target pulses in waves of the configured colour, from the least to the most opaque. */
    @Test
    fun currentTargetPulsesInTheConfiguredWaves() {
        val controller = start(joinThePointsChallengeSettings {
            targetCount = 2
            scene { target { pulseAnimation { waves = 3; minAlpha = 0.2f; maxAlpha = 0.8f; color = Color.RED } } }
        })
        controller.update(Cr2dTargetPoint(300, 400, 40, true, 0, true))
        // Index 1 is the first target; index 0 is the starting point.
        val pulse = sceneView.retrieveTargetViews()[1].view().findViewById<ViewGroup>(R.id.pulseView)
        assertEquals(3, pulse.childCount)
        for (wave in 0 until 3) {
            val view = pulse.getChildAt(wave)
            // Alphas spread evenly from min to max: the step is (0.8 − 0.2) / (3 − 1) = 0.3,
            // giving 0.2, 0.5 and 0.8.
            assertEquals(0.2f + 0.3f * wave, view.alpha, 0.01f)
            assertEquals(Color.RED, (view.background as GradientDrawable).color!!.defaultColor)
        }
    }

    /** A single wave pulses at the least opacity. */
    @Test
    fun singleWavePulsesAtTheLeastOpacity() {
        val controller = start(joinThePointsChallengeSettings {
            targetCount = 2
            scene { target { pulseAnimation { waves = 1; minAlpha = 0.2f; maxAlpha = 0.8f } } }
        })
        controller.update(Cr2dTargetPoint(300, 400, 40, true, 0, true))
        val pulse = sceneView.retrieveTargetViews()[1].view().findViewById<ViewGroup>(R.id.pulseView)
        // With one wave there is no spread to divide, and that wave gets minAlpha.
        assertEquals(0.2f, pulse.getChildAt(0).alpha, 0.01f)
    }

    /**
     * A target is marked captured when the capture stops reporting it as current after it reached
     * full stability; the last one, which stays current, as soon as it reaches it.
     */
    @Test
    fun joinedTargetsAreMarkedCaptured() {
        val controller = start(joinThePointsChallengeSettings { targetCount = 2 })
        // The starting point's view is skipped; txtNumber hides when its target is marked
        // captured.
        val (_, first, last) = sceneView.retrieveTargetViews().map { it.view().findViewById<View>(R.id.txtNumber) }
        fun frame(current: Int) {
            // Both targets are sent in every frame, and the last flag marks which one is current.
            controller.update(Cr2dTargetPoint(200, 300, 40, true, 0, current == 0))
            controller.update(Cr2dTargetPoint(500, 900, 40, true, 1, current == 1))
        }
        frame(current = 0)
        controller.update(2, 60)
        frame(current = 0)
        // After update(2, 60) the first target, still current, stays unmarked.
        assertEquals(View.VISIBLE, first.visibility)
        controller.update(2, 100)
        frame(current = 1)
        // update(2, 100) while the first target is current, followed by a frame in which the
        // second is current, marks the first as captured.
        assertEquals(View.GONE, first.visibility)
        assertEquals(View.VISIBLE, last.visibility)
        controller.update(2, 100)
        // The last target stays current, so update(2, 100) alone marks it, without a following
        // frame.
        assertEquals(View.GONE, last.visibility)
    }
}
