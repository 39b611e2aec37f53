/*
 * Groups the optional features captured for each document side; either side may be null.
 */
package com.dramevik.capture.document.wrapper.session.model

import com.google.gson.annotations.SerializedName

data class SDKDocumentInfo(
    @SerializedName("front") val front: SDKDocumentInfoItem? = null,
    @SerializedName("back") val back: SDKDocumentInfoItem? = null
)
