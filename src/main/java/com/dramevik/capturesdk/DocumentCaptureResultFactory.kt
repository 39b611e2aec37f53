/*
 * Builds a DocumentUserComment for a finished document capture. It takes analytics and device
 * details from the DeviceInfoProvider and the mode, duration, attempt data, dat file names and
 * still-shoot flag from the CaptureData.
 */
package com.dramevik.capturesdk

import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.smartsdk.analytics.Result
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

object DocumentCaptureResultFactory {

    @JvmStatic
    fun buildResult(
        androidEnvironment: DeviceInfoProvider,
        documentCaptureData: CaptureData
    ): DocumentUserComment {
        val additionalInfo: Map<String, Any> = androidEnvironment.buildAnalyticsInfo()

        val deviceInfo: DeviceInfo = androidEnvironment.buildDeviceInfo()
        // The timestamp is taken when this method is called, not from the capture data.
        val datetime: Date = Calendar.getInstance().time
        val mode: DocumentMode = documentCaptureData.mode
        val duration: Long = documentCaptureData.duration
        val attemptGroupId: String = documentCaptureData.attemptGroupUuid
        val attemptNumber: Int = documentCaptureData.attemptNumber
        val datFiles: List<String> = documentCaptureData.datFiles
        val stillShoot: Boolean = documentCaptureData.stillShoot
        // The status is fixed to SUCCESS, so this factory never builds a failed comment.
        val status: Result = Result.SUCCESS
        return DocumentUserComment(
                additionalInfo,
                deviceInfo,
                datetime,
                stillShoot,
                status,
                mode,
                duration,
                attemptGroupId,
                attemptNumber,
                datFiles)
    }
}
