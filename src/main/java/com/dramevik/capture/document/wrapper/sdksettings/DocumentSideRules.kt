/*
 * Rules for one document side: which ReadMode values, aliased here as DocumentFeature, are
 * captured and which are optional. Any of these fields may be null.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName
import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as DocumentFeature

data class DocumentSideRules(
    @SerializedName("side") val side: Side?,
    @SerializedName("captureFeatures") val captureFeatures: List<DocumentFeature>?,
    @SerializedName("optionalFeatures") val optionalFeatures: List<DocumentFeature>?
)
