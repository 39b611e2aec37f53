/*
 * Video recording settings: bitrate and frame rate as Ints, and resolution as an unparsed nullable
 * string.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class RecordingOptions(
    @SerializedName("bitsPerSecond") val bitsPerSecond: Int,
    @SerializedName("fps") val fps: Int,
    @SerializedName("resolution") val resolution: String?
)
