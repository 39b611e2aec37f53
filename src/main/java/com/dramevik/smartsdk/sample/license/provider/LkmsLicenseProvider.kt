/*
 * Fetches a new licence from the LKMS server through the license manager wrapper. The suspending
 * fetch builds network settings from the constructor timeout and passes them, with the profile
 * data, to createLicence. It then suspends on the returned deferred until the SDK callback
 * completes it.
 */
package com.dramevik.smartsdk.sample.license.provider

import android.util.Log
import com.dramevik.smartsdk.sample.license.model.LkmsProfileData
import com.dramevik.smartsdk.sample.license.wrapper.LicenseManagerWrapper
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.network.NetworkSettings

/**
 * Implementation of LicenseProvider for LKMS
 *
 * @property timeout
 * @property profileData
 * @property licenseManager
 */
class LkmsLicenseProvider(
    private val timeout: Long,
    private val profileData: LkmsProfileData,
    private val licenseManager: LicenseManagerWrapper
) : LicenseProvider {

    companion object {
        private const val TAG = "LkmsLicenseProvider"
    }

    /**
     * Fetch a licence
     *
     * @return
     */
    override suspend fun fetchLicence(): Result<ILkmsLicense> {
        Log.d(TAG, "Trying to fetch lkms licence")
        return licenseManager
            .createLicence(prepareNetworkSettings(), profileData)
            .await()
    }

    /**
     * Prepare network settings
     *
     * @return
     */
    private fun prepareNetworkSettings(): NetworkSettings {
        // The timeout is read as seconds, so a timeout of 30 gives the request a 30-second limit.
        return NetworkSettings().apply {
            timeoutInSeconds = timeout
        }
    }
}
