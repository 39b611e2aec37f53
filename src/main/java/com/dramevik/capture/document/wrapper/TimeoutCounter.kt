package com.dramevik.capture.document.wrapper

import android.os.CountDownTimer
import com.dramevik.capture.document.wrapper.utils.toMillis

internal class TimeoutCounter(
    private var timeUntilTimeoutSeconds: Int
) {

    var timeoutCallback: () -> Unit = {}

    private var state = CounterState.IDLE

    /**
     * The duration is fixed when the object is built, so changeTimeoutValue does not affect this
     * timer.
     */
    private val countDown = object : CountDownTimer(timeUntilTimeoutSeconds.toMillis(), TICK) {
        override fun onFinish() {
            onTimeout()
        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    private fun onTimeout() {
        timeoutCallback()
        state = CounterState.FINISHED
    }

    fun changeTimeoutValue(timeoutSeconds: Int) {
        timeUntilTimeoutSeconds = timeoutSeconds
    }

    fun startCounting() {
        // Restarting after FINISHED is allowed; a second start while STARTED is ignored.
        if (state != CounterState.STARTED) {
            state = CounterState.STARTED
            countDown.start()
        }
    }

    fun stopCounting() {
        if (state == CounterState.STARTED) {
            countDown.cancel()
            state = CounterState.IDLE
        }
    }

    companion object {
        private const val TICK = 1000L
    }
}
