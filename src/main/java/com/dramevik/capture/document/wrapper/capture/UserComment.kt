/*
 * Bundles everything recorded about one capture attempt: its result, rule outcomes, attempt group
 * and number, timing, files, device, app, license, native SDK and security-check data.
 */
package com.dramevik.capture.document.wrapper.capture

import java.util.Date

data class UserComment(
    val status: OperationResult,
    val stillShot: Boolean,
    val datetime: Date,
    val rules: Rules,
    val attemptGroupUuid: String,
    val duration: Long,
    val attemptNumber: Int,
    val datFiles: List<String>,
    val deviceInfo: DeviceInfo,
    val app: AppInformation,
    val license: LicenseInfo,
    val nativeSDK: NativeSDK,
    val securityCheck: SecurityCheck,
    val captureBeforeTimeout: Boolean,
)
