package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.FaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness

class CaptureConfig internal constructor() {
    /**
     * Default options wrap a FaceCaptureOptions built with FaceLiveness.NO_LIVENESS, used until
     * setCaptureOptions replaces them.
     */
    var captureOptions: IFaceCaptureOptions = FaceCaptureOptions(FaceCaptureOptions(FaceLiveness.NO_LIVENESS))

    var mfacsParams: MfacsParams? = null

    /** Optional capture timeout value. **/
    var timeoutMillis: Long = 0

    /** Optional width value. **/
    var width: Int = 0

    /** Optional height value. **/
    var height: Int = 0

    /** Optional scale value. **/
    var scale: Float = 0f

    /** Optional quality value. **/
    var quality: Int = 0

    /** Optional string tag value. **/
    var tag: String = ""

    /**
     * Passed unchanged to FaceCaptureData; zero is the default.
     */
    var mode: Int = 0

    /**
     * Empty by default; setDatFiles stores the given list reference rather than a copy.
     */
    var datFiles: List<String> = listOf()

    /**
     * Optional minimum confidence value. The default value is 0.0f.
     */
    var minConfidence: Float = 0f

    /**
     * Optional maximum confidence value. The default value is 0.0f.
     */
    var maxConfidence: Float = 0f

    /**
     * Returns an instance of FaceCaptureData built from these options.
     * Without [mfacsParams], parameters parsed from a zeroed 172-byte buffer are used.
     *
     * @return FaceCaptureData.
     * @see FaceCaptureData
     */
    fun build() = mfacsParams?.let {
        // With mfacsParams set, that object is passed through as is and the buffer parse below is
        // skipped.
        FaceCaptureData(captureOptions, it, timeoutMillis, width, height, scale, quality, tag, mode, datFiles, minConfidence, maxConfidence)
    } ?: run {
        // Without mfacsParams, a zero-filled 172-byte array is parsed instead, so the parser is
        // run on every such build and must accept that length.
        FaceCaptureData(captureOptions, AnalyticsDataParser.parse(ByteArray(172)), timeoutMillis, width, height, scale, quality, tag, mode, datFiles, minConfidence, maxConfidence)
    }

    /**
     * Sets the options for the capture operation.
     *
     * @param captureOptions object with the capture options.
     * @return [CaptureConfig].
     */
    fun setCaptureOptions(captureOptions: IFaceCaptureOptions): CaptureConfig {
        // Returns this so setters can be chained before build.
        this.captureOptions = captureOptions
        return this
    }

    /**
     * Sets DAT files.
     *
     * @param datFiles string list with the DAT files.
     * @return [CaptureConfig].
     */
    fun setDatFiles(datFiles: List<String>): CaptureConfig {
        this.datFiles = datFiles
        return this
    }
}
