/*
 * Adapts the callback-based ILicenseManager to the wrapper interface, and every call passes the
 * stored context. createLicence turns the asynchronous create call into a CompletableDeferred. It
 * makes the deferred first, starts the SDK call with a callback bound to that deferred, and
 * returns the deferred at once for the caller to await.
 */
package com.dramevik.smartsdk.sample.license.wrapper

import android.content.Context
import com.dramevik.smartsdk.sample.license.model.LkmsProfileData
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks
import kotlinx.coroutines.CompletableDeferred

/**
 * Implementation of LicenseManagerWrapper for LKMS
 *
 * @property context
 * @property licenseManager
 */
class LkmsLicenseManagerWrapper(
    private val context: Context,
    private val licenseManager: ILicenseManager
) : LicenseManagerWrapper {

    /**
     * Remove stored licences
     *
     */
    override fun removeLicences() {
        licenseManager.removeLicense(context)
    }

    /**
     * Activate device
     *
     */
    override fun activate() {
        licenseManager.activate(context)
    }

    /**
     * Try to restore licence
     *
     * @return
     * @throws LkmsNoLicenseAvailableException
     */
    override fun restoreLicence(): ILkmsLicense {
        return licenseManager.retrieveLicense(context)
    }

    /**
     * Create a licence
     *
     * @param networkSettings
     * @param profileData
     * @return
     */
    override suspend fun createLicence(
        networkSettings: INetworkSettings,
        profileData: LkmsProfileData
    ): CompletableDeferred<Result<ILkmsLicense>> {
        return CompletableDeferred<Result<ILkmsLicense>>().apply {
            // The profile data is passed as server URL, API key and profile ID, in that argument
            // order.
            licenseManager.createLicense(
                context,
                networkSettings,
                profileData.lkmsServerUrl,
                profileData.apiKey,
                profileData.profileId,
                object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
                    // Nothing needs to be prepared before the request starts.
                    override fun onPreExecute() {}

                    override fun onSuccess(licence: ILkmsLicense) {
                        // A successful licence is wrapped in Result.success, which await then
                        // returns.
                        complete(Result.success(licence))
                    }

                    override fun onError(error: LkmsException) {
                        // Completing exceptionally makes await rethrow the LkmsException rather
                        // than return a failed Result.
                        completeExceptionally(error)
                    }
                }
            )
        }
    }
}
