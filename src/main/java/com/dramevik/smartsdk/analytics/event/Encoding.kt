/*
 * Holds one encoding's modality, duration and file names; quality defaults to zero when not given.
 */
package com.dramevik.smartsdk.analytics.event

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

data class Encoding(
    val quality: Int = 0,
    val modality: BiometricModality,
    val duration: Long,
    val datFiles: List<String>
)
