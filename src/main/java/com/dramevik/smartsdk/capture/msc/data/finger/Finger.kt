/*
 * Four constants, from index to little; there is no thumb value.
 */
package com.dramevik.smartsdk.capture.msc.data.finger

/** The fingers of a hand that a four-finger capture takes. */
enum class Finger {
    INDEX,
    MIDDLE,
    RING,
    LITTLE
}
