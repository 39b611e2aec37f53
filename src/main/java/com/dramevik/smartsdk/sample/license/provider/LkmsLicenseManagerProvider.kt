package com.dramevik.smartsdk.sample.license.provider

import android.content.Context
import com.jalravik.mph_bio_sdk.android.sdk.BioSdk
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager

/**
 * Implementation of LicenseManagerProvider for lkms
 *
 * @property context
 */
class LkmsLicenseManagerProvider(private val context: Context) : LicenseManagerProvider {

    /**
     * Provide LicenseManager instance with the context
     *
     * @return
     */
    override fun provideLicenseManager(): ILicenseManager {
        // Each call builds a new license manager bound to the given context; nothing is cached
        // here.
        return BioSdk.createLicenseManager(context)
    }
}
