/*
 * Image output settings. Format and resolution are kept as raw strings, and a missing
 * compressionRate stays at 0.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class ImageOptions(
    @SerializedName("format") val format: String?,
    @SerializedName("compressionRate") val compressionRate: Float,
    @SerializedName("resolution") val resolution: String?
)
