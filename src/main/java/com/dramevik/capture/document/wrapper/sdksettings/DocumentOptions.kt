/*
 * Document constraints from the settings JSON. The imports alias DocumentKind, IdFormat and
 * ReadMode under the names used here, so docType, docFormat and both feature lists deserialize
 * into those types, and the per-side rules sit in docSideRules.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName
import com.dramevik.capture.document.wrapper.sdksettings.DocumentKind as DocumentType
import com.dramevik.capture.document.wrapper.sdksettings.IdFormat as DocumentFormat
import com.dramevik.capture.document.wrapper.sdksettings.ReadMode as DocumentFeature

data class DocumentOptions(
    @SerializedName("docType") val docType: DocumentType?,
    @SerializedName("countryCode") val countryCode: String?,
    @SerializedName("docFormat") val docFormat: DocumentFormat?,
    @SerializedName("mandatoryFeatures") val mandatoryFeatures: List<DocumentFeature>?,
    @SerializedName("docSideRules") val docSideRules: List<DocumentSideRules>?
)
