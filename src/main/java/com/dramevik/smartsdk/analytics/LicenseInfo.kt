/*
 * Profile id and version that createConfiguration copies into the logger's license info.
 */
package com.dramevik.smartsdk.analytics

data class LicenseInfo(
    val profileId: String,
    val version: String,
)
