/*
 * Analytics event carrying a license id, its expiration date as text, and an expiration status.
 */
package com.dramevik.smartsdk.analytics.event

import com.dramevik.smartsdk.analytics.LicenseExpirationStatus

public data class LicenseValidation(
    val id: String,
    val expirationDate: String,
    val status: LicenseExpirationStatus
)
