/*
 * Request body for finishing a session: a status string plus media and document info, each of
 * which may be null.
 */
package com.dramevik.capture.document.wrapper.session.model

import com.google.gson.annotations.SerializedName

data class SessionFinishBody(
    @SerializedName("status")
    val status: String,

    @SerializedName("mediaInfo")
    val mediaInfo: MediaInfo?,

    @SerializedName("documentInfo")
    val documentInfo: SDKDocumentInfo?
)
