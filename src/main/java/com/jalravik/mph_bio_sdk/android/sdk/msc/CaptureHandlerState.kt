/*
 * The capture handlers here set FINISHED when the engine ends a capture.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc

/** Where a capture handler stands in its life. */
enum class CaptureHandlerState {
    IDLE,
    STARTED,
    STOPPED,
    FINISHED,
    DESTROYED
}
