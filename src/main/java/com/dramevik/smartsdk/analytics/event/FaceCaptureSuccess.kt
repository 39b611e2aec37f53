/*
 * Carries one successful face capture as a data class: the failure record's fields minus the
 * error, plus an image count and an optional oval size.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.capturesdk.MfacsParams
import com.dramevik.smartsdk.analytics.Result

/**
 * status defaults to Result.SUCCESS and ovalSize to null, so callers may omit both.
 */
internal data class FaceCaptureSuccess(
    val mode: String,
    val status: Result = Result.SUCCESS,
    val captureInfo: MfacsParams,
    val duration: Long,
    val imageCount: Int,
    val phoneMovements: Int,
    val noFaceMovements: Int,
    val ambientLighting: Float,
    val attemptGroupUuid: String,
    val attemptNumber: Int,
    val securityLevel: String,
    val datFiles: List<String>,
    val remote: Boolean,
    val ovalSize: OvalSize? = null,
)
