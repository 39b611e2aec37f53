/*
 * Bundles the settings for one MSC capture: app, preset, sub-preset, log level, feature buffers,
 * and lists of capture and camera parameters. isValidSubPreset accepts the sub-preset by its
 * numeric mscValue. equals and hashCode use only the first five properties. Two options that
 * differ only in captureParameters or cameraParameters are therefore equal, while toString prints
 * all seven.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.App
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.MscLogLevel
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Preset
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.SubPreset
import morpho.urt.msc.models.RTBuffer

class MscCaptureOptions(
    val app: App,
    val preset: Preset,
    val subPreset: SubPreset,
    val logLevel: MscLogLevel = MscLogLevel.DEBUG,
    val featuresData: Array<RTBuffer>,
    val captureParameters: List<CaptureParameter> = listOf(),
    val cameraParameters: List<CaptureParameter> = listOf(),
) {

    // True only for the listed MSC sub-preset ids
    fun isValidSubPreset(): Boolean {
        // Matches on mscValue, not on the SubPreset object, so any sub-preset carrying one of
        // these numbers passes. Every other value returns false.
        return when (subPreset.mscValue) {
            139521,
            139522,
            139523,

            139782,
            139783,
            139784,
            139785,
            139786,
            139787,
            139788,
            139789,
            139790 -> true
            else -> false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass rejects null and every other class in a single step.
        if (javaClass != other?.javaClass) return false

        other as MscCaptureOptions

        if (app != other.app) return false
        if (preset != other.preset) return false
        if (subPreset != other.subPreset) return false
        if (logLevel != other.logLevel) return false
        // featuresData is an array, so contentEquals compares it element by element. Plain ==
        // would compare only array identity.
        if (!featuresData.contentEquals(other.featuresData)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = app.hashCode()
        result = 31 * result + preset.hashCode()
        result = 31 * result + subPreset.hashCode()
        result = 31 * result + logLevel.hashCode()
        // contentHashCode agrees with the contentEquals used in equals, so arrays with equal
        // contents hash alike.
        result = 31 * result + featuresData.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the array's elements rather than its identity hash.
        return "MscCaptureOptions(app=$app, preset=$preset, subPreset=$subPreset, logLevel=$logLevel, featuresData=${featuresData.contentToString()}, captureParameters=$captureParameters, cameraParameters=$cameraParameters)"
    }


}
