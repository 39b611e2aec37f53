/*
 * Describes document capture settings that Gson reads from JSON, with every property nullable so
 * an absent key leaves it null instead of failing. The four overridden properties satisfy
 * CaptureSettings, which the face and finger configuration classes also implement, and the rest
 * are document-specific.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.AcquisitionMode

/**
 * Keys match the property names exactly, so a JSON field such as minDPI must keep that casing to
 * be read.
 */
data class FileDocumentConfiguration(
    @SerializedName("camera")
    override val camera: Camera?,
    @SerializedName("torch")
    override val torch: Torch?,
    @SerializedName("overlay")
    override val overlay: Overlay?,
    @SerializedName("captureTimeout")
    override val captureTimeout: Long?,
    @SerializedName("captureMode")
    val captureMode: DocumentCaptureMode?,
    @SerializedName("rectification")
    val rectification: Boolean?,
    @SerializedName("acquisitionQualityLevel")
    val acquisitionQualityLevel: AcquisitionMode?,
    @SerializedName("singleShootCaptureEnabled")
    val singleShootCaptureEnabled: Boolean?,
    @SerializedName("minDPI")
    val minDPI: Int?,
    @SerializedName("imageCompressionQuality")
    val imageCompressionQuality: Double?,
    @SerializedName("videoRecordingOptions")
    val videoRecordingOptions: VideoRecordingOptions?,
) : CaptureSettings
