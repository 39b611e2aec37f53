/*
 * Read and set through the face and remote face options.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.liveness

/** How strict the face liveness check is. */
enum class FaceLivenessSecurityLevel {
    LOW,
    MEDIUM,
    HIGH,
    VERY_HIGH
}
