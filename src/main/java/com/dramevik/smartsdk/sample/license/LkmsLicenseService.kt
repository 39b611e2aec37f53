/*
 * Prepares an LKMS licence by first trying to restore a stored one. If restoring fails, it fetches
 * one from the provider instead. Either way, the licence manager then activates it, and reset
 * delegates removal to that manager.
 */
package com.dramevik.smartsdk.sample.license

import android.util.Log
import com.dramevik.smartsdk.sample.license.provider.LicenseProvider
import com.dramevik.smartsdk.sample.license.provider.LicenseStore
import com.dramevik.smartsdk.sample.license.wrapper.LicenseManagerWrapper
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException

class LkmsLicenseService(
        private val licenseManager: LicenseManagerWrapper,
        private val licenseProvider: LicenseProvider,
        private val licenseStore: LicenseStore
) : LicenseService {

    @Throws(LkmsException::class)
    override suspend fun prepareLicence() {
        Log.d(TAG, "Lkms licences preparation started")
        // The restore returns a Result, and on success activation happens without any fetch.
        licenseStore.restoreLicence()
                .onSuccess { activateLicence() }
                .onFailure {
                    // A fetch failure is rethrown, so activation is skipped and the exception
                    // reaches the caller of prepareLicence.
                    licenseProvider.fetchLicence().onFailure { exception -> throw exception }
                    // This activation is reached only after a successful fetch.
                    activateLicence()
                }
    }

    override fun resetLicence() {
        Log.d(TAG, "Reseting licences")
        licenseManager.removeLicences()
    }

    private fun activateLicence() {
        Log.d(TAG, "Activating Lkms licence")
        licenseManager.activate()
    }

    companion object {
        private const val TAG = "LkmsLicenseService"
    }
}
