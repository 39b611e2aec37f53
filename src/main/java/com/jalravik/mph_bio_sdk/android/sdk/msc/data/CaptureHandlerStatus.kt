/*
 * getCaptureStatus returns one of these states; none of them stands for an error.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** What a capture handler is doing. */
enum class CaptureHandlerStatus {
    STOP,
    PREVIEW,
    CAPTURE
}
