package com.dramevik.smartsdk.sample.license.provider

import com.jalravik.mph_bio_sdk.android.sdk.licence.ILicenseManager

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
