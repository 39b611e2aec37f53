/*
 * The only mode, HIGH, carries engine value 2, although its ordinal is 0.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** The document acquisition quality the engine aims at, with its value for each. */
enum class AcquisitionMode(val value: Int) {
    HIGH(2)
}
