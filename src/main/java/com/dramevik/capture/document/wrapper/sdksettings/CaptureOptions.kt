/*
 * Capture timing settings. Because these are non-null Ints, Gson leaves a key that is missing from
 * the JSON at 0.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class CaptureOptions(
    @SerializedName("sideCaptureTimeout") val sideCaptureTimeout: Int,
    @SerializedName("changeSideDelay") val changeSideDelay: Int
)
