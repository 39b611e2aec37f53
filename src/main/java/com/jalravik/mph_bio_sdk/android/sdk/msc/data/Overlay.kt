/*
 * OFF and ON carry the engine values 0 and 1.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** Whether the engine draws its overlay on the preview, with the engine's value for it. */
enum class Overlay(val mscValue: Int) {
    OFF(0),
    ON(1)
}
