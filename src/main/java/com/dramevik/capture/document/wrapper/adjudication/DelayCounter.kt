package com.dramevik.capture.document.wrapper.adjudication

import android.os.CountDownTimer

// Countdown timer that invokes onFinish when the delay has elapsed

class DelayCounter(
    millisInFuture: Long,
    countDownInterval: Long,
    private val onFinish:  () -> Unit
): CountDownTimer(millisInFuture, countDownInterval) {

    /**
     * Called by CountDownTimer once the full millisInFuture has elapsed; cancelling the timer
     * first means it is never called.
     */
    override fun onFinish() {
        onFinish.invoke()
    }

    /**
     * Only builds a message string; nothing is done per tick.
     */
    override fun onTick(millisUntilFinished: Long) {
        val message = "onDelayCounterTick: $millisUntilFinished"
    }
}
