/*
 * Immutable holder of capture settings carried inside SCCConfig, with no validation.
 */
package com.mivero.cardsdkandroid.model

class SCCCaptureOptions (
    val lkmsUrl: String,
    val profilId: String,
    val apiKey: String,
    val livenessSecurity: String,
    val threshold: Long,
    val captureTimeout: Long,
    val licenceTimeout: Long,
)
