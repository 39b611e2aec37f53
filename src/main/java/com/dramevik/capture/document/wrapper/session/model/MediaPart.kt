/*
 * Describes one media item by hash, content type and a nullable version, serialized with Gson.
 */
package com.dramevik.capture.document.wrapper.session.model

import com.google.gson.annotations.SerializedName

data class MediaPart(
    @SerializedName("hash")
    val hash: String,

    @SerializedName("contentType")
    val contentType: String,

    @SerializedName("version")
    val version: String?
)
