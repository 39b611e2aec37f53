/*
 * Authentication event payload: score against threshold, result status, duration, modality, and
 * dat files used.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.Result

data class Authentication(
    val score: Long,
    val status: Result,
    val duration: Long,
    val threshold: Long,
    val modality: String,
    val datFiles: List<String>,
)
