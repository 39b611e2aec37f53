/*
 * Adds face-capture settings to the shared base options and serves them through
 * IFaceCaptureOptions. Liveness mode, security level, seed, cr2d configuration, compression
 * quality, capture delay and video recording each sit in a CaptureOptionParameter built from an
 * optional configuration value and a default, and the accessors delegate to it. The capture delay
 * is one object behind two getter and setter pairs, and each setter replaces it with a copy that
 * changes a single field.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.video.VideoRecordingOptions
import com.jalravik.mph_bio_sdk.android.sdk.configfile.exception.ParseConfigurationFileException
import com.jalravik.mph_bio_sdk.android.sdk.configfile.model.CaptureOptionParameter
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfiguration
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dConfigurationRandom
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLiveness
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FaceLivenessSecurityLevel

internal class FaceCaptureOptions2 @Throws(ParseConfigurationFileException::class) constructor(
    config: FileFaceConfiguration,
    debugConfiguration: FileDebugDataConfiguration?
) : CaptureOptionsBase(config, debugConfiguration), IFaceCaptureOptions {

    /**
     * Defaults are stored as fields so that equality covers them, and they are declared before the
     * options because initializers run top to bottom.
     */
    private val livenessSecurityLevel = FaceLivenessSecurityLevel.HIGH
    private val liveness: FaceLiveness = FaceLiveness.NO_LIVENESS
    private val cr2dConfiguration: Cr2dConfiguration = Cr2dConfigurationRandom()
    private val videoRecordingOptions = VideoRecordingOptions()

    /**
     * The cr2d section is converted only when present; otherwise the configuration value is null
     * and the random configuration above is the default.
     */
    val cr2dConfigurationOption = CaptureOptionParameter<Cr2dConfiguration>(
        configFile = config.cr2d?.toCr2dConfiguration(),
        sdkDefault = cr2dConfiguration
    )

    // -1 means that no seed has been set
    val seedOption = CaptureOptionParameter<Int>(
        configFile = config.challengeSeed,
        sdkDefault = -1
    )

    val livenessOption = CaptureOptionParameter<FaceLiveness>(
        configFile = config.livenessMode,
        sdkDefault = liveness
    )

    val securityLevelOption = CaptureOptionParameter<FaceLivenessSecurityLevel>(
        configFile = config.livenessSecurityLevel,
        sdkDefault = livenessSecurityLevel
    )

    val compressionQualityOption = CaptureOptionParameter<Double>(
        configFile = config.imageCompressionQuality,
        sdkDefault = 0.8
    )

    /**
     * One object holds both the delay array and the capture count that the getters below read.
     */
    val captureDelayOption = CaptureOptionParameter<CaptureDelayConfiguration>(
        configFile = config.captureDelay,
        sdkDefault = CaptureDelayConfiguration()
    )

    val videoRecordingOption = CaptureOptionParameter<VideoRecordingOptions>(
        configFile = config.videoRecordingOptions,
        sdkDefault = videoRecordingOptions
    )

    override fun getCr2dConfiguration(): Cr2dConfiguration {
        return cr2dConfigurationOption.get()
    }

    override fun getFaceLivenessSecurityLevel(): FaceLivenessSecurityLevel {
        return securityLevelOption.get()
    }

    override fun getLiveness(): FaceLiveness {
        return livenessOption.get()
    }

    override fun getMaxCapturesBeforeDelay(): Int {
        return captureDelayOption.get().maxCapturesBeforeDelay
    }

    override fun getSeed(): Int {
        return seedOption.get()
    }

    override fun getTimeCaptureDelayArray(): List<Long>? {
        return captureDelayOption.get().timeCaptureDelayArray
    }

    /**
     * Compares against the -1 marker, so calling setSeed(-1) makes isSeedSet return false again;
     * any other value, 0 included, counts as set.
     */
    override fun isSeedSet(): Boolean {
        return seedOption.get() != -1
    }

    override fun setFaceLivenessSecurityLevel(securityLevel: FaceLivenessSecurityLevel) {
        securityLevelOption.set(securityLevel)
    }

    /**
     * Copies the current delay configuration with only the count changed, so an earlier array is
     * kept. For example, setTimeCaptureDelayArray(listOf(1000L)) followed by
     * setMaxCapturesBeforeDelay(3) keeps both values.
     */
    override fun setMaxCapturesBeforeDelay(maxCapturesBeforeDelay: Int) {
        val config = captureDelayOption.get().copy(maxCapturesBeforeDelay = maxCapturesBeforeDelay)
        captureDelayOption.set(config)
    }

    override fun setSeed(seed: Int) {
        seedOption.set(seed)
    }

    /**
     * Uses the same copy-and-replace as setMaxCapturesBeforeDelay and leaves the stored count
     * untouched.
     */
    override fun setTimeCaptureDelayArray(timeCaptureDelayArray: List<Long>) {
        val config = captureDelayOption.get().copy(timeCaptureDelayArray = timeCaptureDelayArray)
        captureDelayOption.set(config)
    }

    override fun getImageCompressionQuality(): Double {
        return compressionQualityOption.get()
    }

    override fun setImageCompressionQuality(imageCompressionQuality: Double) {
        compressionQualityOption.set(imageCompressionQuality)
    }

    override fun getVideoRecordingOptions(): VideoRecordingOptions {
        return videoRecordingOption.get()
    }

    override fun setVideoRecordingOptions(videoRecordingOptions: VideoRecordingOptions) {
        videoRecordingOption.set(videoRecordingOptions)
    }

    /**
     * Instances of any other class, DocumentCaptureOptions2 included, never compare equal; base
     * fields are checked last through super.equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FaceCaptureOptions2

        if (livenessSecurityLevel != other.livenessSecurityLevel) return false
        if (liveness != other.liveness) return false
        if (cr2dConfiguration != other.cr2dConfiguration) return false
        if (videoRecordingOptions != other.videoRecordingOptions) return false
        if (cr2dConfigurationOption != other.cr2dConfigurationOption) return false
        if (seedOption != other.seedOption) return false
        if (livenessOption != other.livenessOption) return false
        if (securityLevelOption != other.securityLevelOption) return false
        if (compressionQualityOption != other.compressionQualityOption) return false
        if (captureDelayOption != other.captureDelayOption) return false
        if (videoRecordingOption != other.videoRecordingOption) return false
        if (!super.equals(other)) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the base hash and folds in every field that equals compares, so hashing and
        // equality change together when fields are added.
        var result = super.hashCode()
        result = 31 * result + livenessSecurityLevel.hashCode()
        result = 31 * result + liveness.hashCode()
        result = 31 * result + cr2dConfiguration.hashCode()
        result = 31 * result + videoRecordingOptions.hashCode()
        result = 31 * result + cr2dConfigurationOption.hashCode()
        result = 31 * result + seedOption.hashCode()
        result = 31 * result + livenessOption.hashCode()
        result = 31 * result + securityLevelOption.hashCode()
        result = 31 * result + compressionQualityOption.hashCode()
        result = 31 * result + captureDelayOption.hashCode()
        result = 31 * result + videoRecordingOption.hashCode()
        return result
    }
}
