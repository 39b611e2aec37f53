package com.dramevik.smartsdk.sample.license.provider

import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager

/**
 * Interface to provide an instance of LicenseManager
 *
 */
interface LicenseManagerProvider {

    /**
     * Create instance of LicenseManager
     *
     * @return LicenseManager
     */
    fun provideLicenseManager(): ILicenseManager
}
