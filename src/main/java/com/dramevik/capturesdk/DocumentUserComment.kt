/*
 * Holds the metadata of one document capture attempt as a BaseCapture record, and Gson writes each
 * field under the JSON key set by its SerializedName annotation. Equality compares all ten fields.
 * hashCode folds the same ten fields in the same order, so equal objects always hash alike, which
 * keeps hash-based collections consistent.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.smartsdk.analytics.Result
import java.util.Date

class DocumentUserComment(

    @SerializedName("additionalInfo")
    private val additionalInfo: Map<String, Any>,

    @SerializedName("deviceInfo")
    private val deviceInfo: DeviceInfo,

    @SerializedName("datetime")
    private val datetime: Date,

    @SerializedName("stillShoot")
    private val stillShoot: Boolean,

    @SerializedName("status")
    private val status: Result,

    @SerializedName("mode")
    private val mode: DocumentMode,

    @SerializedName("duration")
    private val duration: Long,

    @SerializedName("attemptGroupUuid")
    private val attemptGroupUuid: String,

    @SerializedName("attemptNumber")
    private val attemptNumber: Int,

    @SerializedName("datFiles")
    private val datFiles: List<String>
) : BaseCapture() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Rejects null and every other type. The class is final, so the is-check matches this type
        // alone.
        if (other !is DocumentUserComment) return false

        // additionalInfo and datFiles compare by content, using Map and List equality. datetime
        // compares as Date, to the millisecond.
        return additionalInfo == other.additionalInfo &&
                deviceInfo == other.deviceInfo &&
                datetime == other.datetime &&
                stillShoot == other.stillShoot &&
                status == other.status &&
                mode == other.mode &&
                duration == other.duration &&
                attemptGroupUuid == other.attemptGroupUuid &&
                attemptNumber == other.attemptNumber &&
                datFiles == other.datFiles
    }

    override fun hashCode(): Int {
        // Starts from the additionalInfo hash and folds in each later field as 31 * result +
        // fieldHash, in the same field order that equals uses. For example, a running result r and
        // a deviceInfo hash h give 31*r + h. Int overflow wraps around silently, as the formula
        // expects.
        var result = additionalInfo?.hashCode() ?: 0
        result = 31 * result + (deviceInfo?.hashCode() ?: 0)
        result = 31 * result + (datetime?.hashCode() ?: 0)
        // The Boolean adds 1 for true and 0 for false.
        result = 31 * result + (if (stillShoot) 1 else 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (mode?.hashCode() ?: 0)
        // Long.hashCode xors the high and low 32 bits, so durations beyond the Int range still
        // affect the hash.
        result = 31 * result + duration.hashCode()
        result = 31 * result + (attemptGroupUuid?.hashCode() ?: 0)
        result = 31 * result + attemptNumber.hashCode()
        result = 31 * result + (datFiles?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists all ten fields in declaration order, using each value's own toString.
     */
    override fun toString(): String {
        return "DocumentUserComment(additionalInfo=$additionalInfo, deviceInfo=$deviceInfo, datetime=$datetime, stillShoot=$stillShoot, status=$status, mode=$mode, duration=$duration, attemptGroupUuid=$attemptGroupUuid, attemptNumber=$attemptNumber, datFiles=$datFiles)"
    }
}
