/*
 * Holds one face capture attempt's report as a Gson-mapped data class. Each property is bound to
 * the JSON key in its SerializedName annotation, so renaming a Kotlin property keeps the wire
 * format, while editing an annotation string changes it.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel
import java.util.Date

/**
 * Being a data class, its equality and copy cover only these constructor properties, not state
 * inherited from BaseCapture. Mode is the only nullable property here.
 */
data class FaceUserComment(
    @SerializedName("additionalInfo")
    val additionalInfo: Map<String, Any?>,
    @SerializedName("deviceInfo")
    val deviceInfo: DeviceInfo,
    @SerializedName("datetime")
    val datetime: Date,
    @SerializedName("mode")
    val mode: FaceLiveness?,
    @SerializedName("status")
    val status: Result,
    @SerializedName("duration")
    val duration: Long,
    @SerializedName("captureInfo")
    val captureInfo: MfacsParams,
    @SerializedName("imageCount")
    val imageCount: Int,
    @SerializedName("phoneMovements")
    val phoneMovements: Int,
    @SerializedName("noFaceMovements")
    val noFaceMovements: Int,
    @SerializedName("ambientLighting")
    val ambientLighting: Float,
    @SerializedName("attemptGroupUuid")
    val attemptGroupUuid: String,
    @SerializedName("attemptNumber")
    val attemptNumber: Int,
    @SerializedName("securityLevel")
    val securityLevel: FaceLivenessSecurityLevel,
    @SerializedName("datFiles")
    val datFiles: List<String>,
) : BaseCapture()
