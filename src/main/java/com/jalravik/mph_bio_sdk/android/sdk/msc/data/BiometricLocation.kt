/*
 * Four constants share biometricValue 0: UNKNOWN, FACE_FRONTAL, FINGER_UNKNOWN and HAND_UNKNOWN. A
 * code therefore cannot be mapped back to a single constant, and no constant carries 11 or 12.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/**
 * Where on the body a biometric sample was taken, with the matcher's position code (the finger
 * positions of ISO/IEC 19794-4: 1 to 5 right thumb to little, 6 to 10 left, 13 and 14 the right
 * and left hand's four fingers).
 */
enum class BiometricLocation(val biometricValue: Int) {
    UNKNOWN(0),
    FACE_FRONTAL(0),
    FINGER_UNKNOWN(0),
    FINGER_RIGHT_THUMB(1),
    FINGER_RIGHT_INDEX(2),
    FINGER_RIGHT_MIDDLE(3),
    FINGER_RIGHT_RING(4),
    FINGER_RIGHT_LITTLE(5),
    FINGER_LEFT_THUMB(6),
    FINGER_LEFT_INDEX(7),
    FINGER_LEFT_MIDDLE(8),
    FINGER_LEFT_RING(9),
    FINGER_LEFT_LITTLE(10),
    HAND_RIGHT(13),
    HAND_LEFT(14),
    HAND_UNKNOWN(0)
}
