package com.dramevik.smartsdk.sample.license.provider

import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense

/**
 * Interface to provide a license
 *
 */
interface LicenseProvider {

    /**
     * Fetch licence
     *
     * @return
     */
    suspend fun fetchLicence(): Result<ILkmsLicense>
}
