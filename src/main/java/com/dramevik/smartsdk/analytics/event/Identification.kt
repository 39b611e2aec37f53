package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.results.IIdentificationCandidate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality

/**
 * Analytics event describing the outcome of an identification.
 */
public data class Identification(
    val candidates: List<IIdentificationCandidate>,
    val status: Result,
    val duration: Long,
    val modality: BiometricModality,
    val datFiles: List<String>
)
