/*
 * Root of the SDK settings JSON returned by SettingsApi. Gson maps each key by its SerializedName,
 * and every section is nullable, so a section absent from the JSON comes back null.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class AdjudicationSettingsDTO(
    @SerializedName("urls") val urls: Urls?,
    @SerializedName("captureOptions") val captureOptions: CaptureOptions?,
    @SerializedName("imageOptions") val imageOptions: ImageOptions?,
    @SerializedName("recordingOptions") val recordingOptions: RecordingOptions?,
    @SerializedName("documentOptions") val documentOptions: DocumentOptions?
)
