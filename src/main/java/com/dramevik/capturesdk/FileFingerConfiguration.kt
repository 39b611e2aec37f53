/*
 * Holds finger capture settings deserialized by Gson. It reuses the CaptureSettings camera, torch,
 * overlay and timeout members and adds a liveness type, a threshold and a UHD resolution flag.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness

/**
 * UHDResolutionEnabled keeps its uppercase start to mirror its JSON key.
 */
data class FileFingerConfiguration(
    @SerializedName("camera")
    override val camera: Camera?,
    @SerializedName("torch")
    override val torch: Torch?,
    @SerializedName("overlay")
    override val overlay: Overlay?,
    @SerializedName("captureTimeout")
    override val captureTimeout: Long?,
    @SerializedName("livenessType")
    val livenessType: FingerLiveness?,
    @SerializedName("threshold")
    val threshold: Long?,
    @SerializedName("UHDResolutionEnabled")
    val UHDResolutionEnabled: Boolean?,
) : CaptureSettings
