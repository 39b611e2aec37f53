/*
 * Holds the optional front, back and video media parts, each serialized by Gson under its shown
 * key.
 */
package com.dramevik.capture.document.wrapper.session.model

import com.google.gson.annotations.SerializedName

data class MediaInfo(
    @SerializedName("front")
    val front: MediaPart? = null,

    @SerializedName("back")
    val back: MediaPart? = null,

    @SerializedName("videoRecord")
    val videoRecord: MediaPart? = null
)
