package com.dramevik.capturesdk

import com.dramevik.smartsdk.capture.msc.data.finger.AmputeeFingers
import com.dramevik.smartsdk.capture.msc.data.finger.Finger
import com.dramevik.smartsdk.capture.msc.data.finger.Hand
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.MorphoImage

internal class FingerLocationAssigner(
    private val hand: Hand,
    amputeeFingers: AmputeeFingers
) {

    val handFingers = HandFingers(hand, amputeeFingers)

    fun assignLocations(fingerImages: List<MorphoImage>): List<MorphoImage> {
        // The copy only protects the caller's list from structural changes.
        val images = ArrayList(fingerImages)
        // With exactly one image the hand's thumb is assigned; several images are the fingers that
        // FingerSelector picks with all selected (the hand's order less the missing ones), and any
        // image beyond them gets FINGER_UNKNOWN.
        if (images.size == SINGLE_IMAGE) {
            // The images themselves are changed, not copied, so the caller's MorphoImage objects
            // see the new locations.
            val fingerImage = images.last()
            fingerImage.biometricLocation = when (hand) {
                Hand.LEFT -> BiometricLocation.FINGER_LEFT_THUMB
                Hand.RIGHT -> BiometricLocation.FINGER_RIGHT_THUMB
            }
        } else {
            images.forEach { fingerImage ->
                fingerImage.biometricLocation = BiometricLocation.FINGER_UNKNOWN
            }
            val fingers = FingerSelector(hand, handFingers.amputeeFingers)
                .apply { selectedFingers.addAll(Finger.values()) }.pickFingers()
            setBiometricLocations(images.take(fingers.size), fingers, hand)
        }
        return images
    }

    companion object {
        private const val SINGLE_IMAGE = 1
    }
}
