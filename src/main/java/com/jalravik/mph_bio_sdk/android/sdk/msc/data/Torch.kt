package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The camera torch during a capture, with the engine's value for it. */
enum class Torch(val mscValue: Int) {
    OFF(0),
    ON(1)
}
