/*
 * Carries face capture settings mapped by Gson from JSON keys. It implements the camera, torch,
 * overlay and captureTimeout members of CaptureSettings and adds liveness, compression, delay and
 * video options.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel

/**
 * All properties are nullable, so callers must supply their own fallback for any key the JSON
 * omits. Gson fills cr2d and captureDelay as nested objects from JSON objects under those keys.
 */
data class FileFaceConfiguration(
    @SerializedName("camera")
    override val camera: Camera?,
    @SerializedName("torch")
    override val torch: Torch?,
    @SerializedName("overlay")
    override val overlay: Overlay?,
    @SerializedName("captureTimeout")
    override val captureTimeout: Long?,
    @SerializedName("livenessMode")
    val livenessMode: FaceLiveness?,
    @SerializedName("livenessSecurityLevel")
    val livenessSecurityLevel: FaceLivenessSecurityLevel?,
    @SerializedName("challengeSeed")
    val challengeSeed: Int?,
    @SerializedName("imageCompressionQuality")
    val imageCompressionQuality: Double?,
    @SerializedName("cr2d")
    val cr2d: FileCr2dConfiguration?,
    @SerializedName("captureDelay")
    val captureDelay: CaptureDelayConfiguration?,
    @SerializedName("videoRecordingOptions")
    val videoRecordingOptions: VideoRecordingOptions?,
) : CaptureSettings
