/*
 * Counts down from the given duration in milliseconds in one-second ticks. On each tick it passes
 * the remaining whole seconds to onTickListener, and it calls onFinishListener when the time runs
 * out.
 */
package com.dramevik.biometricsdkuiextensions.utils

import android.os.CountDownTimer
import java.util.concurrent.TimeUnit

class TimerCountDown(
    time: Long,
    private val onFinishListener: () -> Unit,
    private val onTickListener: (Long) -> Unit
) : CountDownTimer(
    time, TimeUnit.SECONDS.toMillis(1)
) {
    // toSeconds truncates, so the reported count is shifted up by one second
    private val ADD_TO_SECOND: Int = 1
    override fun onFinish() {
        onFinishListener.invoke()
    }

    override fun onTick(millisUntilFinished: Long) {
        // For example, 4,500 ms left truncates to 4, so the listener receives 5.
        val getTimeLeftSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        onTickListener.invoke(getTimeLeftSeconds + ADD_TO_SECOND)
    }



}
