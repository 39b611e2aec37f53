/*
 * The engine receives mscValue; CaptureOptions starts at FRONT.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The camera a capture uses, with the engine's value for it (its camera types: 1 front, 2 back). */
enum class Camera(val mscValue: Int) {
    FRONT(1),
    REAR(2)
}
