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
class FingerCaptureOptions2(configuration: FileFingerConfiguration,
                            debugConfiguration: FileDebugDataConfiguration?) : CaptureOptionsBase(configuration, debugConfiguration),
        IFingerCaptureOptions {
    /**
     * Assigning amputee fingers always forces the capture mode back to FINGERS, overriding any
     * mode set before.
     */
    override var amputeeFingers: AmputeeFingers = AmputeeFingers()
        set(configuration) {
            field = configuration
            bioCaptureMode = BioCaptureMode.FINGERS
        }

    override var maxNumberOfCaptures: Int = 1

    /**
     * Matches the 3500 default used for the configured threshold parameter.
     */
    override var crossMatchingVerificationThreshold: Long = 3500

    override var biometricReference: IBiometricReference? = null

    override var bioCaptureMode = BioCaptureMode.FINGERS

    override var hand: Hand = DEFAULT_HAND

    /**
     * Gets current liveness for biometrics.
     * @sdk.return FingerLiveness value that was set.
     */
    /**
     * Sets liveness for biometrics.
     * @sdk.param liveness FingerLivenessType value.
     */
    override var liveness: FingerLiveness
        get() = livenessParameter.get()
        set(liveness) = livenessParameter.set(liveness)

    /**
     * Gets current threshold for biometrics.
     */
    override var threshold: Long
        get() = thresholdParameter.get().toLong()
        set(threshold) = thresholdParameter.set(threshold)

    /**
     * Gets current status for Ultra HD resolution.
     * @sdk.return `true` if enabled otherwise `false`.
     */
    /**
     * Sets Ultra HD resolution parameter when takes a finger picture.
     * @sdk.param enabled `true` if enabled otherwise `false`.
     */
    override var uHDResolutionEnabled: Boolean
        get() = uhdResolutionParameter.get()
        set(enabled) = uhdResolutionParameter.set(enabled)

    /**
     * Each parameter uses the configured value when present, else the fallback: LOW liveness, 3500
     * threshold, UHD off.
     */
    private val livenessParameter: CaptureOptionParameter<FingerLiveness> =
            CaptureOptionParameter(configuration.livenessType, FingerLiveness.LOW)
    private val thresholdParameter: CaptureOptionParameter<Long> =
            CaptureOptionParameter(configuration.threshold, 3500L)


    private val uhdResolutionParameter: CaptureOptionParameter<Boolean> =
            CaptureOptionParameter(configuration.uhdResolutionEnabled, false)

    /**
     * Hash is a sum over mode, liveness, timeout, UHD and amputee fingers; threshold, hand and
     * capture count are left out, so options differing only there hash alike.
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

    /**
     * Right hand is the default when no hand is set.
     */
    companion object {
        val DEFAULT_HAND = Hand.RIGHT
    }
}
