/*
 * Runs PassiveCaptureSceneController on a SceneView inside a Robolectric activity and reads the
 * scene's views by id to follow its phases. start builds the settings from the test's block,
 * starts the controller with a callback that sets started, and idles once; the After method
 * destroys whatever controller was made. Tests move Robolectric time forward with idle and
 * idleUntil, feed rotation vectors through the shadow sensor manager, and dispatch touches. They
 * then check visibility, texts and callback counts.
 */
package com.dramevik.biometricsdkuiextensions.scene

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.dramevik.biometricsdkuiextensions.R
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.countdown
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.feedback
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.overlay
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.scene
import com.dramevik.biometricsdkuiextensions.model.common.extensions.face.passive.result
import com.dramevik.biometricsdkuiextensions.scene.face.passivecapture.PassiveCaptureSceneController
import com.dramevik.biometricsdkuiextensions.settings.face.passive.PassiveSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.passive.passiveCaptureSettings
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.sqrt

/** The passive face scene, with the steps every face scene goes through: vertical tilt and tapping. */
@RunWith(RobolectricTestRunner::class)
class FaceScenesTest {
    private lateinit var sceneView: SceneView
    /**
     * Nullable so that destroyScene can skip tests that never started a scene.
     */
    private var controller: PassiveCaptureSceneController? = null
    /**
     * Set only by the start callback, so it shows when the countdown and the upright check have
     * let capture begin.
     */
    private var started = false

    @After
    fun destroyScene() {
        controller?.destroy()
    }

    /**
     * setup takes the activity through its create, start and resume callbacks.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun start(fill: PassiveSceneSettingsBuilder.() -> Unit) {
        sceneView = sceneView(activity)
        // The fill block configures the scene section only; the other settings keep their
        // defaults.
        controller = PassiveCaptureSceneController(sceneView, passiveCaptureSettings { scene(fill) })
        controller!!.start(startedCapture) { started = true }
        idle()
    }

    private fun visibility(id: Int) = sceneView.findViewById<View>(id).visibility

    private fun text(id: Int) = sceneView.findViewById<TextView>(id).text.toString()

    @Test
    fun passiveSceneCountsDownShowsItsOverlayAndTheResult() {
        start {
            countdown { countdownSeconds = 2; countdownText = "Ready in" }
            overlay { showOverlay = true }
            result { duration = 500 }
        }
        assertEquals("Center your face in camera view", text(R.id.feedbackText))
        // With a 2-second countdown, one second in the countdown text shows and capture hasn't
        // begun; two seconds later it has.
        idle(1000)
        assertTrue(text(R.id.feedbackText).startsWith("Ready in "))
        assertFalse(started)
        idle(2000)
        assertTrue(started)
        assertEquals(View.VISIBLE, visibility(R.id.overlayLayout))

        var finished = false
        // captureSuccess hides the overlay and shows the result icon at once; with a 500 ms
        // result, one second later the callback has run and the icon is gone.
        controller!!.captureSuccess { finished = true }
        assertEquals(View.GONE, visibility(R.id.overlayLayout))
        assertEquals(View.VISIBLE, visibility(R.id.feedbackResultIcon))
        idle(1000)
        assertTrue(finished)
        assertEquals(View.GONE, visibility(R.id.feedbackResultIcon))
    }

    /** The end of the result is reported once, and the result's icon and its circle both go. */
    @Test
    fun resultEndsOnceAndLeavesNothingOnScreen() {
        start { countdown { countdownSeconds = 0 }; feedback { showFeedback = false }; result { duration = 500 } }
        var finished = 0
        controller!!.captureSuccess { finished++ }
        // One second is twice the 500 ms result, so a repeated end report would have been counted.
        idle(1000)
        assertEquals(1, finished)
        assertEquals(View.GONE, visibility(R.id.feedbackResultBackgroundIcon))
    }

    @Test
    fun sceneWaitsForTheDeviceHeldUpright() {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR)
        // The sensor is added before start, because the listener is already registered right after
        // start.
        shadowOf(sensorManager).addSensor(sensor)
        start {
            countdown { countdownSeconds = 0 }
            feedback { showFeedback = false }
        }
        assertEquals(View.VISIBLE, visibility(R.id.deviceVerticalTiltFeedbackLayout))
        assertEquals("Tenez le téléphone droit", text(R.id.deviceVerticalPositionFeedbackText))

        fun rotate(vector: FloatArray) =
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, vector).build())
        // lying flat: the scene keeps waiting
        rotate(floatArrayOf(0f, 0f, 0f))
        assertFalse(idleUntil { started })
        // turned 90 degrees about its x axis: held upright
        rotate(floatArrayOf(sqrt(0.5f), 0f, 0f))
        assertTrue(idleUntil { started })
        assertEquals(View.INVISIBLE, visibility(R.id.deviceVerticalTiltFeedbackLayout))
    }

    /** A scene stopped while it waits for the device held upright stops listening to the sensor. */
    @Test
    fun sceneStoppedWhileWaitingForTheDeviceUprightReleasesTheSensor() {
        val sensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        start { countdown { countdownSeconds = 0 }; feedback { showFeedback = false } }
        // The scene still waits because no rotation event has been sent, so its listener is
        // registered.
        assertFalse(shadowOf(sensorManager).listeners.isEmpty())
        controller!!.stop()
        assertTrue(shadowOf(sensorManager).listeners.isEmpty())
    }

    @Test
    fun tappingTheSceneShowsTheNoTappingHintForASecond() {
        start { countdown { countdownSeconds = 0 }; feedback { showFeedback = false } }
        assertTrue(started)
        assertEquals("Ne touchez pas l'écran", text(R.id.tappingFeedbackTextH1))
        val now = SystemClock.uptimeMillis()
        // obtain's arguments are down time, event time, action, x, y and meta state.
        sceneView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360f, 640f, 0))
        assertEquals(View.VISIBLE, visibility(R.id.noTappingFeedbackLayout))
        // At 999 ms the hint still shows; the touch below lands one millisecond before the second
        // opened by the first tap runs out.
        idle(999)
        // a tap while the hint shows does not hold it longer
        sceneView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 360f, 640f, 0))
        idle(1)
        // Hidden exactly 1000 ms after the first tap, so the later touch didn't restart the timer.
        assertEquals(View.INVISIBLE, visibility(R.id.noTappingFeedbackLayout))
    }
}
