/*
 * The engine values run opposite to declaration order, so the ordinal must never stand in for
 * mscValue.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The camera torch during a capture, with the engine's camera command for it (2 torch on, 3 off). */
enum class Torch(val mscValue: Int) {
    OFF(3),
    ON(2)
}
