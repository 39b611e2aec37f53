/*
 * Holds the options for one finger capture. Liveness, threshold and Ultra HD resolution each go
 * through a CaptureOptionParameter built from the finger configuration's value and a fixed second
 * argument. Amputee fingers, capture count, cross-matching threshold, biometric reference, capture
 * mode and hand are plain fields with fixed starting values that change only through their
 * setters. Both constructor arguments are also passed to CaptureOptionsBase.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers
import com.dramevik.smartsdk.capture.msc.data.finger.Hand
import com.jalravik.mph_bio_sdk.android.sdk.configfile.model.CaptureOptionParameter
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.IBiometricReference
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness.FingerLiveness
import java.util.Objects

/** Finger capture options whose liveness, threshold and UHD defaults come from the finger configuration. */
internal class FingerCaptureOptions2(configuration: FileFingerConfiguration,
                            debugConfiguration: FileDebugDataConfiguration?) : CaptureOptionsBase(configuration, debugConfiguration),
        IFingerCaptureOptions {
    private var amputeeFingers: AmputeeFingers = AmputeeFingers()

    private var maxNumberOfCaptures: Int = 1

    /**
     * Starts at 3500, the same number given to thresholdParameter, but the two are separate.
     * setThreshold leaves this field unchanged, and setCrossMatchingVerificationThreshold leaves
     * the threshold parameter unchanged.
     */
    private var crossMatchingVerificationThreshold: Long = 3500

    private var biometricReference: IBiometricReference? = null

    /**
     * FINGERS by default, and setAmputeeFingers sets it back to FINGERS.
     */
    private var bioCaptureMode = BioCaptureMode.FINGERS

    private var hand: Hand = DEFAULT_HAND

    /**
     * Gets current liveness for biometrics.
     * @sdk.return FingerLiveness value that was set.
     */
    /**
     * Sets liveness for biometrics.
     * @sdk.param liveness FingerLivenessType value.
     */
    override fun getLiveness(): FingerLiveness = livenessParameter.get()

    override fun setLiveness(liveness: FingerLiveness) = livenessParameter.set(liveness)

    /**
     * Gets current threshold for biometrics.
     */
    override fun getThreshold(): Long = thresholdParameter.get().toLong()

    override fun setThreshold(threshold: Long) = thresholdParameter.set(threshold)

    /**
     * Gets current status for Ultra HD resolution.
     * @sdk.return `true` if enabled otherwise `false`.
     */
    /**
     * Sets Ultra HD resolution parameter when takes a finger picture.
     * @sdk.param enabled `true` if enabled otherwise `false`.
     */
    override fun getUHDResolutionEnabled(): Boolean = uhdResolutionParameter.get()

    override fun setUHDResolutionEnabled(enabled: Boolean) = uhdResolutionParameter.set(enabled)

    /**
     * Paired with FingerLiveness.LOW. getLiveness and setLiveness read and write through this
     * parameter rather than through a plain field.
     */
    private val livenessParameter: CaptureOptionParameter<FingerLiveness> =
            CaptureOptionParameter(configuration.livenessType, FingerLiveness.LOW)
    private val thresholdParameter: CaptureOptionParameter<Long> =
            CaptureOptionParameter(configuration.threshold, 3500L)


    /**
     * Paired with false. The Ultra HD getter and setter go through this parameter.
     */
    private val uhdResolutionParameter: CaptureOptionParameter<Boolean> =
            CaptureOptionParameter(configuration.UHDResolutionEnabled, false)

    override fun getAmputeeFingers(): AmputeeFingers = amputeeFingers

    /**
     * Setting amputee fingers switches the capture mode back to FINGERS. A mode chosen with
     * setBioCaptureMode only lasts if it is set after this call.
     */
    override fun setAmputeeFingers(amputeeFingers: AmputeeFingers) {
        this.amputeeFingers = amputeeFingers
        bioCaptureMode = BioCaptureMode.FINGERS
    }

    override fun getMaxNumberOfCaptures(): Int = maxNumberOfCaptures

    override fun setMaxNumberOfCaptures(maxNumberOfCaptures: Int) {
        this.maxNumberOfCaptures = maxNumberOfCaptures
    }

    override fun getCrossMatchingVerificationThreshold(): Long = crossMatchingVerificationThreshold

    override fun setCrossMatchingVerificationThreshold(threshold: Long) {
        crossMatchingVerificationThreshold = threshold
    }

    override fun getBiometricReference(): IBiometricReference? = biometricReference

    override fun setBiometricReference(biometricReference: IBiometricReference) {
        this.biometricReference = biometricReference
    }

    override fun getBioCaptureMode(): BioCaptureMode = bioCaptureMode

    override fun setBioCaptureMode(bioCaptureMode: BioCaptureMode) {
        this.bioCaptureMode = bioCaptureMode
    }

    override fun getHand(): Hand = hand

    override fun setHand(hand: Hand) {
        this.hand = hand
    }

    /**
     * Sums the hashes of five values: capture mode, liveness parameter, captureTimeout, Ultra HD
     * parameter and amputee fingers. Hand, threshold, maximum captures, cross-matching threshold
     * and biometric reference do not affect the result.
     */
    override fun hashCode(): Int {
        var hash = 0
        hash += Objects.hashCode(bioCaptureMode)
        hash += Objects.hashCode(livenessParameter)
        hash += Objects.hashCode(captureTimeout)
        hash += Objects.hashCode(uhdResolutionParameter)
        hash += Objects.hashCode(amputeeFingers)
        return hash
    }

    companion object {
        /**
         * Right hand is the starting value of hand for every new options object.
         */
        val DEFAULT_HAND = Hand.RIGHT
    }
}
