/*
 * Has one value, RENEWED, the only expiry state an event can report.
 */
package com.dramevik.smartsdk.analytics

/** What a licence validation event reports of the licence's expiry. */
enum class LicenseExpirationStatus {
    RENEWED
}
