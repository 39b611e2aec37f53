/*
 * Two values; a finger capture names exactly one of them.
 */
package com.dramevik.smartsdk.capture.msc.data.finger

/** The hand a finger capture is of. */
enum class Hand {
    LEFT,
    RIGHT
}
