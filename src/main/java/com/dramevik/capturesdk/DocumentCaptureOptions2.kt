/*
 * Adds document-capture settings to the shared base options and serves them through
 * IDocumentCaptureOptions. Each setting is a CaptureOptionParameter that pairs an optional value
 * from the document configuration with a default, and the accessors delegate to it. Capture mode
 * and rectification are converted from their configuration forms first. Only the minimum DPI
 * setter checks its input.
 */
package com.dramevik.capturesdk

import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureModeConfiguration
import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.configfile.model.CaptureOptionParameter
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.AcquisitionMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.Rectification

/**
 * The same configuration object feeds the base class as CaptureSettings and this class as
 * FileDocumentConfiguration.
 */
internal class DocumentCaptureOptions2(
    config: FileDocumentConfiguration,
    debugConfiguration: FileDebugDataConfiguration?
) : CaptureOptionsBase(config, debugConfiguration), IDocumentCaptureOptions {

    /**
     * Defaults are kept in fields so that equals and hashCode compare them. They must come before
     * the options that use them, because initializers run in order.
     */
    private val acquisitionMode = AcquisitionMode.HIGH
    private val captureMode = DocumentMode.READ_MRZ_DOCUMENT_IMAGE_MEDIUM
    private val videoRecordingOptions = VideoRecordingOptions()

    /**
     * A configured mode is turned into a DocumentMode through provideCaptureMode; an absent one
     * stays null.
     */
    val captureModeOption = CaptureOptionParameter<DocumentMode>(
        configFile = config.captureMode?.provideCaptureMode(),
        sdkDefault = captureMode
    )

    /**
     * Maps the configured flag: true gives ENABLE, false gives DISABLE, and a missing flag stays
     * null rather than becoming DISABLE.
     */
    val rectificationOption = CaptureOptionParameter<Rectification>(
        configFile = config.rectification?.let { if (it) Rectification.ENABLE else Rectification.DISABLE },
        sdkDefault = Rectification.DISABLE
    )

    val acquisitionModeOption = CaptureOptionParameter<AcquisitionMode>(
        configFile = config.acquisitionQualityLevel,
        sdkDefault = acquisitionMode
    )

    val singleShootOption = CaptureOptionParameter<Boolean>(
        configFile = config.singleShootCaptureEnabled,
        sdkDefault = false
    )

    /**
     * The default of 360 lies inside the 1 to 400 range that setMinDPI enforces.
     */
    val minDpiOption = CaptureOptionParameter<Int>(
        configFile = config.minDPI,
        sdkDefault = 360
    )

    val compressionQualityOption = CaptureOptionParameter<Double>(
        configFile = config.imageCompressionQuality,
        sdkDefault = 0.8
    )

    val videoRecordingOption = CaptureOptionParameter<VideoRecordingOptions>(
        configFile = config.videoRecordingOptions,
        sdkDefault = videoRecordingOptions
    )

    override fun getDocumentAcquisitionMode(): AcquisitionMode {
        return acquisitionModeOption.get()
    }

    override fun getDocumentCaptureMode(): DocumentMode {
        return captureModeOption.get()
    }

    override fun getMinDPI(): Int {
        return minDpiOption.get()
    }

    override fun getRectification(): Rectification {
        return rectificationOption.get()
    }

    override fun isSingleShootCaptureEnabled(): Boolean {
        return singleShootOption.get()
    }

    /**
     * Takes the configuration form and stores the DocumentMode it provides, the same conversion
     * used for the configured value above.
     */
    override fun setDocumentCaptureMode(documentCaptureModeConfiguration: DocumentCaptureModeConfiguration) {
        captureModeOption.set(documentCaptureModeConfiguration.provideCaptureMode())
    }

    @Throws(IllegalArgumentException::class)
    override fun setMinDPI(minDPI: Int) {
        // Both limits are inclusive: 1 and 400 are stored, while 0 or 401 throws with the message
        // "Invalid dpi value. It must be between 1 and 400".
        val lowerLimit = 1
        val upperLimit = 400

        if (minDPI in lowerLimit..upperLimit) {
            minDpiOption.set(minDPI)
        } else {
            val exceptionMessage = StringBuilder()
                .append("Invalid dpi value. It must be between ")
                .append(lowerLimit)
                .append(" and ")
                .append(upperLimit)
            throw IllegalArgumentException(exceptionMessage.toString())
        }
    }

    override fun setRectification(value: Rectification) {
        rectificationOption.set(value)
    }

    override fun getImageCompressionQuality(): Double {
        return compressionQualityOption.get()
    }

    override fun setImageCompressionQuality(imageCompressionQuality: Double) {
        compressionQualityOption.set(imageCompressionQuality)
    }

    /**
     * Single-shoot is a plain Boolean parameter; this method and enableSingleShootCapture just
     * store false or true.
     */
    override fun disableSingleShootCapture() {
        singleShootOption.set(false)
    }

    override fun enableSingleShootCapture() {
        singleShootOption.set(true)
    }

    override fun setAcquisitionMode(acquisitionMode: AcquisitionMode) {
        acquisitionModeOption.set(acquisitionMode)
    }

    override fun getVideoRecordingOptions(): VideoRecordingOptions {
        return videoRecordingOption.get()
    }

    override fun setVideoRecordingOptions(videoRecordingOptions: VideoRecordingOptions) {
        videoRecordingOption.set(videoRecordingOptions)
    }

    /**
     * Checks this class's defaults and parameters first, then calls super.equals for the base
     * fields; the base repeats the class check, which passes at that point.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DocumentCaptureOptions2

        if (acquisitionMode != other.acquisitionMode) return false
        if (captureMode != other.captureMode) return false
        if (videoRecordingOptions != other.videoRecordingOptions) return false
        if (captureModeOption != other.captureModeOption) return false
        if (rectificationOption != other.rectificationOption) return false
        if (acquisitionModeOption != other.acquisitionModeOption) return false
        if (singleShootOption != other.singleShootOption) return false
        if (minDpiOption != other.minDpiOption) return false
        if (compressionQualityOption != other.compressionQualityOption) return false
        if (videoRecordingOption != other.videoRecordingOption) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Covers the same fields as equals but in a different order, which is harmless because
        // only the set of fields has to match.
        var result = captureModeOption.hashCode()
        result = 31 * result + rectificationOption.hashCode()
        result = 31 * result + acquisitionMode.hashCode()
        result = 31 * result + captureMode.hashCode()
        result = 31 * result + videoRecordingOptions.hashCode()
        result = 31 * result + acquisitionModeOption.hashCode()
        result = 31 * result + singleShootOption.hashCode()
        result = 31 * result + minDpiOption.hashCode()
        result = 31 * result + compressionQualityOption.hashCode()
        result = 31 * result + videoRecordingOption.hashCode()
        // The base class hash is added without a further multiplication
        result += super.hashCode()
        return result
    }
}
