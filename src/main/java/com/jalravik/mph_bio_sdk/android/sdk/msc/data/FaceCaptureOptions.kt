/*
 * Holds the settings for a face capture: a 2D points configuration, a seed, a liveness mode and
 * security level, image compression quality, video recording options and capture delay limits,
 * next to the camera, torch, overlay, timeout and debug values inherited from CaptureOptions. An
 * instance is built by one of three constructors: copying another IFaceCaptureOptions, from a
 * Cr2dConfiguration with HIGH liveness, or from a liveness mode alone, and single values are then
 * changed through the setters. The companion builds options from a configuration file instead, and
 * returns a FaceCaptureOptions2 rather than this class. equals and hashCode both cover the face
 * values and the inherited ones.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

import android.content.Context

import com.dramevik.capturesdk.CaptureDelayConfiguration
import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.FaceCaptureOptions2
import com.dramevik.smartsdk.capture.msc.data.ConfigurationFileNotFoundException
import com.dramevik.smartsdk.capture.msc.data.FeatureConfigurationMissingException
import com.dramevik.smartsdk.capture.msc.data.InvalidConfigurationFileException
import com.dramevik.smartsdk.capture.msc.data.SignatureVerificationException
import com.dramevik.smartsdk.capture.msc.data.UnexpectedIssueException
import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.configfile.exception.ParseConfigurationFileException
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel

import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

/**
 * Simple object that stores some important values that are necessary for the correct biometric capture
 */
class FaceCaptureOptions : IFaceCaptureOptions, CaptureOptions {

    /**
     * After the superclass copies the shared values, this copies the face values from the source.
     * imageCompressionQuality and the capture delay configuration are not copied, so they keep
     * their defaults of 0.8 and a fresh CaptureDelayConfiguration.
     */
    constructor(faceCaptureOptions: IFaceCaptureOptions) : super(faceCaptureOptions) {
        cr2dConfiguration = faceCaptureOptions.cr2dConfiguration
        seed = faceCaptureOptions.seed
        faceLiveness = faceCaptureOptions.liveness
        securityLevel = faceCaptureOptions.faceLivenessSecurityLevel
        videoRecordingOptions = faceCaptureOptions.videoRecordingOptions
    }

    /**
     * This is the default for constructors that pass no configuration: a path configuration built
     * with CR2D_POINTS_NUMBER, which is 2.
     */
    private var cr2dConfiguration: Cr2dConfiguration = Cr2dConfigurationPath(CR2D_POINTS_NUMBER)

    override fun getCr2dConfiguration(): Cr2dConfiguration = cr2dConfiguration
    
    /**
     * SEED_UNSET (-1) marks that no seed was given. isSeedSet compares against it, so passing -1
     * to setSeed makes the seed read as unset again.
     */
    private var seed: Int = SEED_UNSET

    override fun getSeed(): Int = seed

    override fun setSeed(seed: Int) {
        this.seed = seed
    }
    
    /**
     * This stays null unless a constructor sets it, and there is no setter. The copy constructor
     * leaves it null when the source returns null.
     */
    private var faceLiveness: FaceLiveness? = null

    override fun getLiveness(): FaceLiveness? = faceLiveness

    /**
     * HIGH by default; the copy constructor replaces it with the source's level.
     */
    private var securityLevel: FaceLivenessSecurityLevel = FaceLivenessSecurityLevel.HIGH

    override fun getFaceLivenessSecurityLevel(): FaceLivenessSecurityLevel = securityLevel

    override fun setFaceLivenessSecurityLevel(securityLevel: FaceLivenessSecurityLevel) {
        this.securityLevel = securityLevel
    }

    /**
     * No constructor sets this, so it stays 0.8 even when another options object is copied. The
     * setter stores any value with no range check.
     */
    private var imageCompressionQuality: Double = 0.8

    override fun getImageCompressionQuality(): Double = imageCompressionQuality

    override fun setImageCompressionQuality(quality: Double) {
        imageCompressionQuality = quality
    }

    /**
     * The default is built with false; the copy constructor replaces it.
     */
    private var videoRecordingOptions: VideoRecordingOptions = VideoRecordingOptions(false)

    override fun getVideoRecordingOptions(): VideoRecordingOptions = videoRecordingOptions

    override fun setVideoRecordingOptions(videoRecordingOptions: VideoRecordingOptions) {
        this.videoRecordingOptions = videoRecordingOptions
    }

    /**
     * The setters replace this object and never change it in place: each delay setter stores a
     * copy with one field changed, so the other field keeps its previous value.
     */
    private var captureDelayConfiguration = CaptureDelayConfiguration()

    /**
     * [faceLiveness] by default is HIGH
     */
    constructor(cr2dConfiguration: Cr2dConfiguration) { 
        faceLiveness = FaceLiveness.HIGH
        this.cr2dConfiguration = cr2dConfiguration
    }

    /**
     * This leaves cr2dConfiguration at the default two point path configuration.
     */
    constructor(faceLivenessMode: FaceLiveness) { 
        faceLiveness = faceLivenessMode
    }

    override fun getMaxCapturesBeforeDelay(): Int =
        captureDelayConfiguration.maxCapturesBeforeDelay

    override fun getTimeCaptureDelayArray(): List<Long> =
        captureDelayConfiguration.timeCaptureDelayArray

    /**
     * Returns true for any seed other than -1, including 0 and negatives such as -2.
     */
    override fun isSeedSet(): Boolean =
        seed != SEED_UNSET

    /**
     * Sets the maximum number of successful captures in a row, before forced capture delay.
     *
     * @param maxCapturesBeforeDelay - maximum number of successful captures
     */
    override fun setMaxCapturesBeforeDelay(maxCapturesBeforeDelay: Int) {
        // The data class copy keeps the current timeCaptureDelayArray and changes only the count.
        captureDelayConfiguration = captureDelayConfiguration.copy(maxCapturesBeforeDelay = maxCapturesBeforeDelay)
    }

    /**
     * Sets list of capture delay times.
     *
     * @param timeCaptureDelayArray - list of capture delay times
     */
    override fun setTimeCaptureDelayArray(timeCaptureDelayArray: List<Long>) {
        // The copy keeps the current maxCapturesBeforeDelay and changes only the delay list.
        captureDelayConfiguration = captureDelayConfiguration.copy(timeCaptureDelayArray = timeCaptureDelayArray)
    }

    companion object {
        private const val SEED_UNSET = -1
        private const val CR2D_POINTS_NUMBER = 2

        @Throws(
            ConfigurationFileNotFoundException::class,
            FeatureConfigurationMissingException::class,
            InvalidConfigurationFileException::class,
            SignatureVerificationException::class,
            UnexpectedIssueException::class,
            ParseConfigurationFileException::class,
            IOException::class,
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class
        )
        /**
         * Opens the file at path and parses it. It then selects the algorithm plugin named in the
         * parsed config, which is why the selection must come after load. If the config has no
         * face section, it throws FeatureConfigurationMissingException naming IFaceCaptureOptions.
         */
        fun createFromConfigurationFile(context: Context, path: String): IFaceCaptureOptions {
            val configReader = CaptureUtils.createConfigurationFileReader(context, path)
            val parsedResult = configReader.load()
            configReader.selectForcedAlgorithm(parsedResult.parsedConfig.algorithmPlugin)

            return parsedResult.parsedConfig.face?.let {
                FaceCaptureOptions2(it, parsedResult.parsedConfig.debugSettings)
            } ?: throw FeatureConfigurationMissingException(IFaceCaptureOptions::class.java.name)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The runtime classes must match exactly, so a subclass instance or a FaceCaptureOptions2
        // never equals a FaceCaptureOptions, even with the same values.
        if (FaceCaptureOptions::class.java != other?.javaClass) return false

        other as FaceCaptureOptions

        if (cr2dConfiguration != other.cr2dConfiguration) return false
        if (seed != other.seed) return false
        if (faceLiveness != other.faceLiveness) return false
        if (securityLevel != other.securityLevel) return false
        // compareTo orders doubles totally, so NaN equals NaN and 0.0 differs from -0.0, in line
        // with the Double hash used below.
        if (imageCompressionQuality.compareTo(other.imageCompressionQuality) != 0) return false
        if (videoRecordingOptions != other.videoRecordingOptions) return false
        if (captureDelayConfiguration != other.captureDelayConfiguration) return false
        if (camera != other.camera) return false
        if (torch != other.torch) return false
        if (overlay != other.overlay) return false
        if (captureTimeout != other.captureTimeout) return false
        if (debugSettings != other.debugSettings) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the cr2dConfiguration hash plus 62, then folds in each field by multiplying
        // by 31 and adding. It uses the same twelve fields as equals, so equal objects hash alike.
        // Example: with a cr2d hash of 0 and seed -1, the result after the seed step is 31*62 - 1
        // = 1921.
        var result = cr2dConfiguration.hashCode() + 62
        result = 31 * result + seed
        result = 31 * result + camera.hashCode()
        result = 31 * result + torch.hashCode()
        result = 31 * result + overlay.hashCode()
        result = 31 * result + captureTimeout.hashCode()
        result = 31 * result + debugSettings.hashCode()
        // A null liveness adds 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (faceLiveness?.hashCode() ?: 0)
        result = 31 * result + securityLevel.hashCode()
        result = 31 * result + imageCompressionQuality.hashCode()
        result = 31 * result + videoRecordingOptions.hashCode()
        result = 31 * result + captureDelayConfiguration.hashCode()

        return result
    }
}
