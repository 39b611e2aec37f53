/*
 * Contract for preparing and resetting a licence. callPrepareLicence lets non-coroutine callers
 * run the suspending prepareLicence.
 */
package com.dramevik.smartsdk.sample.license

import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import kotlinx.coroutines.runBlocking

interface LicenseService {
    @Throws(LkmsException::class)
    suspend fun prepareLicence()

    @Throws(InterruptedException::class)
    fun callPrepareLicence() = runBlocking {
        prepareLicence()
    }

    fun resetLicence()
}
