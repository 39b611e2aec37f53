/*
 * Holds the API key, profile ID and server URL used for creating a licence.
 */
package com.dramevik.smartsdk.sample.license.model

data class LkmsProfileData(
    val apiKey: String,
    val profileId: String,
    val lkmsServerUrl: String
)
