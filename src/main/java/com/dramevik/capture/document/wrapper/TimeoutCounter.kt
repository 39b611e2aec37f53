/*
 * Counts down from a seconds value and invokes timeoutCallback once when the time runs out. A new
 * CountDownTimer is built on every startCounting, so changeTimeoutValue only affects the next run.
 * The state field makes repeated starts and stops no-ops.
 */
package com.dramevik.capture.document.wrapper

import android.os.CountDownTimer
import com.dramevik.capture.document.wrapper.utils.toMillis

internal class TimeoutCounter(
    private var timeUntilTimeoutSeconds: Int
) {

    var timeoutCallback: () -> Unit = {}

    private var state = CounterState.IDLE

    /**
     * The timer is rebuilt from the current timeout value each time counting starts.
     */
    private var countDown: CountDownTimer = createCountDown()

    private fun createCountDown(): CountDownTimer = object : CountDownTimer(timeUntilTimeoutSeconds.toMillis(), TICK) {
        override fun onFinish() {
            onTimeout()
        }

        override fun onTick(millisUntilFinished: Long) {
        }

    }

    private fun onTimeout() {
        timeoutCallback()
        // The callback runs before the state changes. If it calls startCounting, that call is
        // ignored because the state is still STARTED.
        state = CounterState.FINISHED
    }

    fun changeTimeoutValue(timeoutSeconds: Int) {
        timeUntilTimeoutSeconds = timeoutSeconds
    }

    fun startCounting() {
        // After FINISHED or IDLE counting can start again; only a running count is left alone.
        if (state != CounterState.STARTED) {
            state = CounterState.STARTED
            countDown = createCountDown()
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
