/*
 * Tests FeedbackDispatcher timing and the default hint text mappings. The dispatcher runs on
 * Dispatchers.Main, which under Robolectric is the paused main looper. Because of that, idle
 * decides exactly how much time passes between the addFeedback calls and the assertions.
 */
package com.dramevik.biometricsdkuiextensions.utils

import com.dramevik.biometricsdkuiextensions.scene.idle
import com.dramevik.biometricsdkuiextensions.settings.passiveFeedbackSettings
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which hint a face scene shows, and when. */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    /** One hint at a time, each for its time; of those that wait only the latest shows, and a clear hides. */
    @Test
    fun dispatcherShowsTheLatestWaitingHintAfterTheCurrentOne() {
        val shown = mutableListOf<String>()
        var hidden = 0
        // The show and hide callbacks record into local state. 1000 is each hint's display time in
        // milliseconds, as the idle(999) and idle(1) boundary below shows.
        val dispatcher = FeedbackDispatcher<String>({ shown += it }, { hidden++ }, 1000, CoroutineScope(Dispatchers.Main))
        dispatcher.start()
        dispatcher.addFeedback("a")
        idle()
        dispatcher.addFeedback("b")
        // Both hints wait behind a, and c replaces b before a's time ends.
        dispatcher.addFeedback("c")
        idle(999)
        assertEquals(listOf("a"), shown)
        // At exactly 1000 ms, a's time is up and c, the latest waiting hint, is shown; b never is.
        idle(1)
        assertEquals(listOf("a", "c"), shown)
        dispatcher.clearFeedback()
        idle()
        assertEquals(1, hidden)
        // After a clear, a new hint shows at once instead of waiting out a timer.
        dispatcher.addFeedback("d")
        idle()
        assertEquals(listOf("a", "c", "d"), shown)
        dispatcher.stop()
    }

    /** A hint whose time is over with none waiting is hidden. */
    @Test
    fun dispatcherHidesTheHintWhenItsTimeIsOver() {
        var hidden = 0
        val dispatcher = FeedbackDispatcher<String>({ }, { hidden++ }, 1000, CoroutineScope(Dispatchers.Main))
        dispatcher.start()
        dispatcher.addFeedback("a")
        // With nothing waiting, reaching the full 1000 ms hides the hint.
        idle(1000)
        assertEquals(1, hidden)
        dispatcher.stop()
    }

    /** Each capture mode's own hints come before the common ones; a caller's mapping replaces them. */
    @Test
    fun hintsFollowTheCaptureMode() {
        val forwards = BioCaptureInfo.FACE_INFO_CENTER_MOVE_FORWARDS
        assertEquals("Move your face forward", defaultPassiveFeedbackMapping(forwards))
        assertEquals("Move closer", defaultPassiveVideoFeedbackMapping(forwards))
        assertEquals("Move your head to connect the dots", defaultJtpFeedbackMapping(BioCaptureInfo.FACE_INFO_NOT_MOVING))
        // A code that the passive mapping does not cover gives an empty string, not the text
        // another mode uses.
        assertEquals("", defaultPassiveFeedbackMapping(BioCaptureInfo.FACE_INFO_NOT_MOVING))
        assertEquals("Face is in good position", passiveFeedbackSettings { }.feedbackMapping(BioCaptureInfo.FACE_CENTER_GOOD))
        // A feedbackStringMapping given in the settings replaces the default mapping for every
        // code.
        assertEquals("mine", passiveFeedbackSettings { feedbackStringMapping = { "mine" } }.feedbackMapping(forwards))
    }
}
