package com.dramevik.smartsdk.sample.license.provider

import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense

/**
 * Interface to store and retrieve license
 *
 */
interface LicenseStore {

    /**
     * Returns a failure instead of throwing when no licence has been stored yet.
     */
    fun restoreLicence(): Result<ILkmsLicense>

}
