/*
 * Each value is one above the constant's ordinal, so the ordinal cannot stand in for mscValue.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** The engine's capture presets, with its value for each. */
enum class Preset(val mscValue: Int) {
    MSC_PRESET_TRACK(1),
    MSC_PRESET_AUTHENT(2),
    MSC_PRESET_CODE(3)
}
