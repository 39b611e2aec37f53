package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

import android.content.Context
import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.DocumentCaptureOptions2
import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureModeConfiguration
import com.dramevik.plugin.core.features.configuration.document.DocumentMode
import com.dramevik.smartsdk.capture.msc.data.FeatureConfigurationMissingException
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions
import java.util.Objects

/**
 * This class is used to configure document auto-capture process.
 * You can use it to customize the capture.
 *
 * Auto-Capture can be customized with the following parameters:
 *
 * - Acquisition Mode, [AcquisitionMode.HIGH] by default
 *
 * - Image Compression Quality. Default value is 0.8
 */
open class DocumentCaptureOptions : CaptureOptions, IDocumentCaptureOptions {

    private var minDPI: Int = 0
    private var rectification: Rectification = Rectification.DISABLE
    private var stillShootEnable: Boolean = false
    private var imageCompressionQuality: Double = 0.8
    private var videoRecordingOptions: VideoRecordingOptions = VideoRecordingOptions()
    private var captureMode: DocumentMode? = null
    private var acquisitionMode: AcquisitionMode? = null

    /**
     * Fills in the document defaults: rear camera, HIGH acquisition and a minimum DPI derived from
     * the configured capture mode.
     */
    constructor(configuration: DocumentCaptureModeConfiguration) : super() {
        camera = defaultCamera
        val mode = configuration.provideCaptureMode()
        captureMode = mode
        acquisitionMode = AcquisitionMode.HIGH
        // Computed from the mode in effect at construction; a later setDocumentCaptureMode call
        // leaves this value unchanged.
        minDPI = defaultMinDpi(mode)
    }

    /**
     * Copies only what the base class takes from the options; the document fields keep their
     * initializers, so capture and acquisition modes stay null and minDPI stays 0.
     */
    constructor(options: ICaptureOptions) : super(options)

    /**
     * Returns the set DRAMEVIK document mode to be captured.
     * @return the document's capture mode
     */
    override fun getDocumentCaptureMode(): DocumentMode? = captureMode

    /**
     * Sets the minimum DPI of the image to be captured.
     * The value must be between 1 and 400 (inclusive).
     */
    override fun setMinDPI(minDPI: Int) {
        // Accepts 1 to 400 inclusive; 0 or 401 throws IllegalArgumentException and leaves the
        // stored value untouched.
        require(!(minDPI < 1 || minDPI > 400)) {
            String.format(
                "Invalid dpi value. It must be between %s and %s",
                1,
                400
            )
        }
        this.minDPI = minDPI
    }

    /**
     * Returns the minimum DPI value
     * @return DPI value
     */
    override fun getMinDPI(): Int = minDPI

    /**
     * Returns the set rectification.
     * If not set, the default one is {@link Rectification#DISABLE}
     * @return the rectification
     */
    override fun getRectification(): Rectification? = rectification

    /**
     * Sets the rectification to be used for the document capture.
     */
    override fun setRectification(rectification: Rectification) {
        this.rectification = rectification
    }

    /**
     * Enables single-shot capture for still images.
     */
    override fun enableSingleShootCapture() {
        stillShootEnable = true
    }

    /**
     * Disables single-shot capture for still images
     */
    override fun disableSingleShootCapture() {
        stillShootEnable = false
    }

    /**
     * Checks if single-shot capture is enabled.
     * @return true if single-shot capture is enabled, false otherwise.
     */
    override fun isSingleShootCaptureEnabled(): Boolean {
        return stillShootEnable
    }

    /**
     * <p>
     * Indicates the video options that will be used
     * in case of video capturing during auto-capture
     * </p>
     *
     * @return The options set to be used in video capturing
     */
    override fun getVideoRecordingOptions(): VideoRecordingOptions {
        return this.videoRecordingOptions
    }

    /**
     * <p>
     * Sets the options which will be used
     * in case of video capturing during auto-capture
     * </p>
     *
     * @param recordingOptions Options defining the video recording behavior
     */
    override fun setVideoRecordingOptions(recordingOptions: VideoRecordingOptions) {
        videoRecordingOptions = recordingOptions
    }

    /**
     * Sets the Document's capture mode from the given configuration
     */
    override fun setDocumentCaptureMode(configuration: DocumentCaptureModeConfiguration) {
        captureMode = configuration.provideCaptureMode()
    }

    /**
     * Returns the configured document acquisition mode
     */
    override fun getDocumentAcquisitionMode(): AcquisitionMode? = acquisitionMode

    /**
     * Sets the document auto-capture acquisition mode {@link AcquisitionMode}
     * @param acquisitionMode
     */
    override fun setAcquisitionMode(acquisitionMode: AcquisitionMode) {
        this.acquisitionMode = acquisitionMode
    }

    /**
     * Sets the image's compression quality.
     * @param imageCompressionQuality An image compression quality
     * Default value is 0.8
     */
    override fun setImageCompressionQuality(imageCompressionQuality: Double?) {
        // The parameter is nullable for the interface, but passing null throws
        // NullPointerException here.
        this.imageCompressionQuality = imageCompressionQuality!!
    }

    /**
     * Returns the configured image's compression quality
     * @return An image compression quality
     */
    override fun getImageCompressionQuality(): Double? = this.imageCompressionQuality

    /**
     * Calculates the hash code value for the given configuration
     * @return The configuration hash value
     */
    override fun hashCode(): Int {
        // Summing the field hashes makes the result independent of field order, so two options
        // with swapped values can share a hash. Minimum DPI, rectification and video options are
        // not included.
        return Objects.hashCode(getDocumentCaptureMode()) + Objects.hashCode(isSingleShootCaptureEnabled()) +
            Objects.hashCode(getDocumentAcquisitionMode()) + Objects.hashCode(captureTimeout) +
            Objects.hashCode(getImageCompressionQuality())
    }

    companion object {

        private val defaultCamera = Camera.REAR

        /**
         * Both VERY_LOW_ID1 modes, plain and barcode, default to 350 DPI; every other mode
         * defaults to 250.
         */
        private fun defaultMinDpi(captureMode: DocumentMode) =
            when (captureMode) {
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_VERY_LOW_ID1,
                DocumentMode.CAPTURE_DOCUMENT_IMAGE_BARCODE_VERY_LOW_ID1 -> 350
                else -> 250
            }

        /**
         * Creates an IDocumentCaptureOptions object from a configuration file
         * @param context Activity context
         * @param relativePath Configuration file path
         * @return An IDocumentCaptureOptions object
         * @throws FeatureConfigurationMissingException if the file has no document configuration
         */
        @JvmStatic
        fun createFromConfigurationFile(
            context: Context,
            relativePath: String
        ): IDocumentCaptureOptions {

            val reader = CaptureUtils.createConfigurationFileReader(context, relativePath)
            val signedConfiguration = reader.load()
            // The algorithm named in the parsed file is selected before the document options are
            // built from it.
            reader.selectForcedAlgorithm(signedConfiguration.parsedConfig.algorithmPlugin)

            // A file with no document section yields null here, which becomes
            // FeatureConfigurationMissingException instead of a null return.
            return signedConfiguration.let { loaded ->
                val documentConfig =
                    loaded.parsedConfig.document
                documentConfig?.let {
                    val debugDataConfig =
                        loaded.parsedConfig.debugSettings
                    // The returned object is a DocumentCaptureOptions2, not this class, and
                    // carries the file's debug data configuration as well.
                    DocumentCaptureOptions2(documentConfig, debugDataConfig)
                }
            } ?: throw FeatureConfigurationMissingException(
                IDocumentCaptureOptions::class.java.name
            )
        }
    }


}
