/*
 * Wraps the list of OptionalFeature values captured on one document side, serialized under
 * optionalFeatures.
 */
package com.dramevik.capture.document.wrapper.session.model

import com.google.gson.annotations.SerializedName
import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as OptionalFeature

data class SDKDocumentInfoItem(
    @SerializedName("optionalFeatures")
    val optionalFeatures: List<OptionalFeature>
)
