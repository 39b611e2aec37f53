package com.dramevik.smartsdk.sample.license.wrapper

import com.dramevik.smartsdk.sample.license.model.LkmsProfileData
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings
import kotlinx.coroutines.CompletableDeferred

/**
 * Interface to give access to the call related the LicenseManager
 *
 */
interface LicenseManagerWrapper {

    /**
     * Remove stored licences
     *
     */
    fun removeLicences()

    /**
     * Activate device
     *
     */
    fun activate()

    /**
     * Try to restore licence
     *
     * @return
     * @throws LkmsNoLicenseAvailableException
     */
    fun restoreLicence(): ILkmsLicense

    /**
     * Create a licence
     *
     * @param networkSettings
     * @param profileData
     * @return
     */
    suspend fun createLicence(
        networkSettings: INetworkSettings,
        profileData: LkmsProfileData
    ): CompletableDeferred<Result<ILkmsLicense>>
}
