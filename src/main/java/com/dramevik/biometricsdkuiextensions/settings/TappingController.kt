/*
 * Shows tap feedback at most once per display window: run calls showListener, then posts
 * hideListener to the main looper one second later. Calls during that window are ignored, so a tap
 * at 0 ms shows, a tap at 500 ms does nothing, and at 1000 ms the feedback hides and the next tap
 * shows it again.
 */
package com.dramevik.biometricsdkuiextensions.settings

import android.os.Handler
import android.os.Looper
import com.dramevik.biometricsdkuiextensions.settings.Tapping.NO_TAPPED
import com.dramevik.biometricsdkuiextensions.settings.Tapping.TAPPED
import java.util.concurrent.TimeUnit

class TappingController(
    private val showListener: () -> Unit,
    private val hideListener: () -> Unit
) {

    /** Time in milliseconds for the user to see the tap feedback on screen. */
    private val displayTime = TimeUnit.SECONDS.toMillis(1)
    /**
     * Set to TAPPED while the feedback is visible; only the delayed callback resets it.
     */
    private var tapping = NO_TAPPED

    fun run() {
        if (tapping == NO_TAPPED) {
            tapping = TAPPED
            showListener()
            // The hide callback always runs on the main thread, whatever thread called run.
            Handler(Looper.getMainLooper()).postDelayed({
                hideListener()
                tapping = NO_TAPPED
            }, displayTime)
        }
    }
}
