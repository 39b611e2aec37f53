/*
 * Upload and recording endpoints as nullable strings, plus ttl, which stays at 0 if the key is
 * absent.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class Urls(
    @SerializedName("front") val front: String?,
    @SerializedName("back") val back: String?,
    @SerializedName("videoRecord") val videoRecord: String?,
    @SerializedName("ttl") val ttl: Int
)
