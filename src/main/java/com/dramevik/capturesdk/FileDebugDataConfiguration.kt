/*
 * Copies the optional debug entries of a file configuration onto a DebugSettingsBuilder. Boolean
 * switches become DebugOption values and folder strings become paths. Settings come back only when
 * at least one entry is present.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName
import com.jalravik.mph_bio_sdk.android.sdk.common.LogLevel
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DataStoringType
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugDataSettings
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugOption
import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.settings.DebugSettingsBuilder

/** A class that handle configuration for debugging purpose. */
data class FileDebugDataConfiguration(
        @SerializedName("logLevel") private val logLevel: LogLevel?,
        @SerializedName("storingType") private val storingType: DataStoringType?,
        @SerializedName("videoRecordFolder") private val videoRecordFolder: String?,
        @SerializedName("videoRecordEnable") private val videoRecordEnable: Boolean?,
        @SerializedName("saveCapturedImages") private val saveCapturedImages: Boolean?,
        @SerializedName("dumpMetadataEnable") private val dumpMetadataEnable: Boolean?,
        @SerializedName("dumpMetadataFolder") private val dumpMetadataFolder: String?,
        @SerializedName("dumpFileEnable") private val dumpFileEnable: Boolean?,
        @SerializedName("dumpFileFolder") private val dumpFileFolder: String?
) {

    /**
     * Each non-null field is passed to the builder and sets isConfigCompleted, and a null field is
     * simply not passed on. If all nine fields are null, the result is null rather than an empty
     * settings object. A false flag still counts as present: with only videoRecordEnable = false
     * set, the result is non-null and recordRtv gets DebugOption.DISABLED.
     */
    fun toDebugDataSettings(): DebugDataSettings? {
        var isConfigCompleted = false
        val builder = DebugSettingsBuilder()
        logLevel?.let {
            builder.logLevel(it)
            isConfigCompleted = true
        }
        storingType?.let {
            builder.storingType(it)
            isConfigCompleted = true
        }
        videoRecordEnable?.let {
            builder.recordRtv(it.toDebugOption())
            isConfigCompleted = true
        }
        // The video record folder is handed to the builder as its data directory path, not as a
        // video-specific setting.
        videoRecordFolder?.let {
            builder.dataDirectoryPath(it)
            isConfigCompleted = true
        }
        saveCapturedImages?.let {
            builder.saveCapturedImages(it.toDebugOption())
            isConfigCompleted = true
        }
        dumpMetadataEnable?.let {
            builder.dumpMetadata(it.toDebugOption())
            isConfigCompleted = true
        }
        dumpMetadataFolder?.let {
            builder.dumpMetadataFolder(it)
            isConfigCompleted = true
        }
        dumpFileEnable?.let {
            builder.dumpFile(it.toDebugOption())
            isConfigCompleted = true
        }
        dumpFileFolder?.let {
            builder.dumpFileFolder(it)
            isConfigCompleted = true
        }
        return if (isConfigCompleted) {
            builder.build()
        } else {
            null
        }
    }

    /**
     * true maps to ENABLED and false to DISABLED. Nulls never reach this, because each caller sits
     * inside a null-checked let.
     */
    private fun Boolean.toDebugOption(): DebugOption {
        return if (this) DebugOption.ENABLED else DebugOption.DISABLED
    }
}
