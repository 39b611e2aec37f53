/*
 * Each Cr2dConfiguration subclass passes exactly one of these as its mode.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** How the targets of a join-the-points (CR2D) challenge are placed, as a configuration file names it. */
enum class Cr2dMode {
    Random,
    Path,
    Fixed
}
