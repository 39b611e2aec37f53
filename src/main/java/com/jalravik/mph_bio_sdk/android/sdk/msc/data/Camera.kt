package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The camera a capture uses, with the engine's value for it. */
enum class Camera(val mscValue: Int) {
    FRONT(0),
    REAR(1)
}
