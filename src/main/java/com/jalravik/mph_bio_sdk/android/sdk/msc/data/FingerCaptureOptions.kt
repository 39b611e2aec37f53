/*
 * Holds the settings for a fingerprint capture: match thresholds, amputated fingers, capture
 * attempt limit, liveness, hand, capture mode, biometric reference and UHD resolution, next to the
 * camera, torch and timeout inherited from CaptureOptions. One constructor sets the rear camera,
 * torch on, a mode and a hand. The other copies an ICaptureOptions, and copies its finger values
 * only when it is an IFingerCaptureOptions. setAmputeeFingers can change the capture mode, so the
 * order of calls to it and to setBioCaptureMode decides the final mode. The companion builds
 * options from a configuration file, and returns a FingerCaptureOptions2.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

import android.content.Context

import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.FingerCaptureOptions2
import com.dramevik.smartsdk.capture.msc.data.ConfigurationFileNotFoundException
import com.dramevik.smartsdk.capture.msc.data.FeatureConfigurationMissingException
import com.dramevik.smartsdk.capture.msc.data.InvalidConfigurationFileException
import com.dramevik.smartsdk.capture.msc.data.SignatureVerificationException
import com.dramevik.smartsdk.capture.msc.data.UnexpectedIssueException
import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers
import com.dramevik.smartsdk.capture.msc.data.finger.Hand
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness

import java.io.IOException
import java.security.InvalidParameterException
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException

import kotlin.DeprecationLevel

/**
 * Simple object that stores some important values that are necessary for the correct fingerprint capture
 */
class FingerCaptureOptions : CaptureOptions, IFingerCaptureOptions {
    /**
     * Defaults to 3500. The setter takes any value with no check, and the copy constructor does
     * not copy this field.
     */
    private var threshold: Long = 3500L

    override fun getThreshold(): Long = threshold

    override fun setThreshold(threshold: Long) {
        this.threshold = threshold
    }

    /**
     * @see IFingerCaptureOptions.getCrossMatchingVerificationThreshold
     */
    private var crossMatchingVerificationThreshold: Long = 3500L

    /**
     * Defaults to 3500 and is copied only from an IFingerCaptureOptions source.
     */
    override fun getCrossMatchingVerificationThreshold(): Long = crossMatchingVerificationThreshold

    override fun setCrossMatchingVerificationThreshold(threshold: Long) {
        crossMatchingVerificationThreshold = threshold
    }

    /**
     * @see IFingerCaptureOptions.getAmputeeFingers
     */
    private var amputeeFingers: AmputeeFingers = AmputeeFingers()

    override fun getAmputeeFingers(): AmputeeFingers = amputeeFingers

    /**
     * Also switches the capture mode to FINGERS unless it is AUTHENTICATION, and a null mode
     * becomes FINGERS too. A later setBioCaptureMode call overrides this switch, while an earlier
     * one can be overwritten by it.
     */
    override fun setAmputeeFingers(amputeeFingers: AmputeeFingers) {
        this.amputeeFingers = amputeeFingers
        if (bioCaptureMode != BioCaptureMode.AUTHENTICATION) {
            bioCaptureMode = BioCaptureMode.FINGERS
        }
    }

    /**
     * @see IFingerCaptureOptions.getMaxNumberOfCaptures
     */
    private var crossMatchingMaxNumberOfCaptures: Int = DEFAULT_MAX_NUMBER_OF_CAPTURES

    /**
     * Defaults to 2, the value of DEFAULT_MAX_NUMBER_OF_CAPTURES.
     */
    override fun getMaxNumberOfCaptures(): Int = crossMatchingMaxNumberOfCaptures

    /**
     * Throws InvalidParameterException for 0 and negative values and leaves the stored count
     * unchanged, so 1 is the smallest value accepted.
     */
    override fun setMaxNumberOfCaptures(crossMatchingCaptureAttempts: Int) {
        if (crossMatchingCaptureAttempts < 1) {
            throw InvalidParameterException("You cannot set this parameter below one")
        }
        crossMatchingMaxNumberOfCaptures = crossMatchingCaptureAttempts
    }

    /**
     * @see IFingerCaptureOptions.getLiveness
     */
    private var liveness: FingerLiveness = FingerLiveness.LOW

    /**
     * LOW unless set or copied.
     */
    override fun getLiveness(): FingerLiveness = liveness

    override fun setLiveness(liveness: FingerLiveness) {
        this.liveness = liveness
    }

    /**
     * Creates a new default [FingerCaptureOptions] instance with the camera set to [Camera.REAR] and
     * torch [Torch.ON]
     *
     * @param captureMode - [BioCaptureMode] that will be used later on with the capture result
     * @param hand orientation of the hand [Hand.LEFT] or [Hand.RIGHT]
     */
    constructor(captureMode: BioCaptureMode, hand: Hand) {
        // Camera and torch come from the companion defaults, REAR and ON. Every other field apart
        // from mode and hand keeps its declared default.
        setDefaultCameraConfiguration()
        bioCaptureMode = captureMode
        this.hand = hand
    }

    /**
     * Copies the given options; finger specific values are copied only from an [IFingerCaptureOptions]
     */
    constructor(captureOptions: ICaptureOptions) : super(captureOptions) {
        // For any other ICaptureOptions, only the values copied by the superclass constructor are
        // taken. The finger fields then keep their defaults: hand RIGHT, liveness LOW, two
        // captures and a null mode.
        if (captureOptions is IFingerCaptureOptions) {
            biometricReference = captureOptions.biometricReference
            @Suppress("DEPRECATION")
            bioCaptureMode = captureOptions.bioCaptureMode
            // This assigns the field directly rather than calling setAmputeeFingers, so the mode
            // copied above is not switched to FINGERS.
            amputeeFingers = captureOptions.amputeeFingers
            hand = captureOptions.hand
            liveness = captureOptions.liveness
            UHDResolutionEnabled = captureOptions.getUHDResolutionEnabled()
            crossMatchingMaxNumberOfCaptures = captureOptions.maxNumberOfCaptures
            crossMatchingVerificationThreshold = captureOptions.crossMatchingVerificationThreshold
        }
    }

    /**
     * Simply sets default camera configuration on rear camera and torch on
     */
    private fun setDefaultCameraConfiguration() {
        // Both values come from the companion defaults, REAR and ON.
        camera = defaultCamera
        torch = defaultTorch
    }

    /**
     * @see IFingerCaptureOptions.getHand
     */
    private var hand: Hand = Hand.RIGHT

    override fun getHand(): Hand = hand

    override fun setHand(hand: Hand) {
        this.hand = hand
    }

    /**
     * Null until a constructor or setter provides a mode. The copy constructor leaves it null when
     * the source is not a finger options object.
     */
    private var bioCaptureMode: BioCaptureMode? = null

    override fun getBioCaptureMode(): BioCaptureMode? = bioCaptureMode

    override fun setBioCaptureMode(bioCaptureMode: BioCaptureMode) {
        this.bioCaptureMode = bioCaptureMode
    }

    /**
     * @see IFingerCaptureOptions.getBiometricReference
     */
    private var biometricReference: IBiometricReference? = null

    override fun getBiometricReference(): IBiometricReference? = biometricReference

    override fun setBiometricReference(biometricReference: IBiometricReference) {
        this.biometricReference = biometricReference
    }

    /**
     * False by default; only the setter and the copy constructor change it.
     */
    private var UHDResolutionEnabled: Boolean = false

    override fun getUHDResolutionEnabled(): Boolean = UHDResolutionEnabled

    override fun setUHDResolutionEnabled(uhdEnabled: Boolean) {
        UHDResolutionEnabled = uhdEnabled
    }

    @Deprecated("As of release 4.33.0, no longer for use. Will be removed in 4.36.0.",
            level = DeprecationLevel.WARNING)
    /**
     * Only delegates to CaptureOptions; the override exists to carry the deprecation warning.
     */
    override fun getTorch(): Torch = super.getTorch()

    @Deprecated("As of release 4.33.0, no longer for use. Will be removed in 4.36.0. For finger capture with liveness torch has to be always ON. Turning it to OFF may result in failed liveness.",
            level = DeprecationLevel.WARNING)
    /**
     * The torch is stored through the superclass unchanged. The deprecation only warns callers,
     * since liveness relies on the torch being on.
     */
    override fun setTorch(torch: Torch) {
        super.setTorch(torch)
    }

    /**
     * Adds the hashes of mode, liveness and capture timeout, and nothing else. A null mode
     * contributes 0, and objects that differ only in other fields get the same hash.
     */
    override fun hashCode(): Int {
        var result = 0

        result += bioCaptureMode.hashCode()
        result += liveness.hashCode()
        result += captureTimeout.hashCode()

        return result
    }

    companion object {
        private const val DEFAULT_MAX_NUMBER_OF_CAPTURES = 2
        private val defaultTorch = Torch.ON
        private val defaultCamera = Camera.REAR

        @Throws(
            ConfigurationFileNotFoundException::class,
            FeatureConfigurationMissingException::class,
            InvalidConfigurationFileException::class,
            SignatureVerificationException::class,
            UnexpectedIssueException::class,
            IOException::class,
            NoSuchAlgorithmException::class,
            InvalidKeySpecException::class
        )
        /**
         * Opens the file at path, parses it, and then selects the algorithm plugin named in the
         * parsed config. If the config has no finger section, it throws
         * FeatureConfigurationMissingException naming IFingerCaptureOptions.
         */
        fun createFromConfigurationFile(context: Context, path: String): IFingerCaptureOptions {
            val configReader = CaptureUtils.createConfigurationFileReader(context, path)
            val parsedResult = configReader.load()
            configReader.selectForcedAlgorithm(parsedResult.parsedConfig.algorithmPlugin)

            return parsedResult.parsedConfig.finger?.let {
                FingerCaptureOptions2(it, parsedResult.parsedConfig.debugSettings)
            } ?: throw FeatureConfigurationMissingException(IFingerCaptureOptions::class.java.name)
        }
    }
}
