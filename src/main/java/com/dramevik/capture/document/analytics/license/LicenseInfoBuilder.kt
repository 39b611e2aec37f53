/*
 * Turns the stored profile id into a LicenseInfo whose second argument is always the fixed string
 * "v3".
 */
package com.dramevik.capture.document.analytics.license

import com.dramevik.logging.model.LicenseInfo

internal class LicenseInfoBuilder(private val profileId: String) {

    fun toLicenseInfo(): LicenseInfo {
        return LicenseInfo(profileId, "v3")
    }
}
