/*
 * Holds the capture-delay settings, with JSON keys fixed by Gson's @SerializedName: how many
 * captures are allowed before a delay starts, and a list of delay lengths in seconds.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName

import java.util.concurrent.TimeUnit

data class CaptureDelayConfiguration(
    @SerializedName("maxCapturesBeforeDelay")
    val maxCapturesBeforeDelay: Int = 5,
    @SerializedName("timeCaptureDelayArray")
    val timeCaptureDelayArray: List<Long> = defaultTimeCaptureDelays // time in seconds
) {
    companion object {
        val oneMinuteSeconds = TimeUnit.MINUTES.toSeconds(1)
        val fiveMinutesSeconds = TimeUnit.MINUTES.toSeconds(5)
        val fifteenMinutesSeconds = TimeUnit.MINUTES.toSeconds(15)
        val sixtyMinutesSeconds = TimeUnit.MINUTES.toSeconds(60)
        /**
         * The default list is 60, 300, 900 and 3600 seconds, in that order, each converted from
         * minutes with TimeUnit.
         */
        val defaultTimeCaptureDelays = listOf(
            oneMinuteSeconds,
            fiveMinutesSeconds,
            fifteenMinutesSeconds,
            sixtyMinutesSeconds
        )
    }
}
