/*
 * Holds a profile id and version under fixed JSON keys.
 */
package com.dramevik.logging.model

import com.google.gson.annotations.SerializedName

data class LicenseInfo
    (
    @SerializedName("profileId") val profileId: String,
    @SerializedName("version") val version: String
)
