/*
 * Restores a licence already stored on the device and turns the wrapper's no-licence exception
 * into a Result.
 */
package com.dramevik.smartsdk.sample.license.provider

import android.util.Log
import com.dramevik.smartsdk.sample.license.wrapper.LicenseManagerWrapper
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense

/**
 * Implementation of LicenseStore for LKMS
 *
 * @property licenseManager
 */
class LkmsLicenseStore(
    private val licenseManager: LicenseManagerWrapper
) : LicenseStore {

    companion object {
        private const val TAG = "LkmsLicenseStore"
    }

    /**
     * Restore a licence
     *
     * @return
     */
    override fun restoreLicence(): Result<ILkmsLicense> {
        // Only LkmsNoLicenseAvailableException is caught and returned as a failure. Any other
        // exception from the wrapper propagates to the caller.
        return try {
            Log.d(TAG, "Trying to restore licences")
            // This is a plain call, not a suspend call, so it runs on the caller's thread.
            val licences = licenseManager.restoreLicence()
            Log.d(TAG, "-Licence successfully restored")
            // This line is reached only when restoreLicence returned without throwing.
            Result.success(licences)
        } catch (e: LkmsNoLicenseAvailableException) {
            Log.e(TAG, "-Failed to restore licences: ${e.message}")
            Result.failure(e)
        }
    }
}
