/*
 * Gives the earliest expiration date across a license's features, or null when it has none.
 */
package com.dramevik.capturesdk

import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.license.LicenseStatus
import java.util.Date

class LicenseExpiryReader(val status: LicenseStatus) {
    internal fun readExpirationDate(license: ILkmsLicense): Date? = license
        .features.map { it.expirationDate }.minByOrNull { it.time }
}
