package com.dramevik.capture.document.api

import android.content.Context
import com.dramevik.capture.document.api.model.LicenseConfiguration
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsUnsatisfiedLinkException

/**
 * Handle activation and deactivation of L-KMS license.
 */
interface CaptureLicense {

    /**
     * Current information of the license
     */
    val license: License?

    /**
     * Activate the L-KMS license
     * @param context application context
     * @param configuration the license information required by the L-KMS
     * @return the current license information after activation
     */
    suspend fun activate(context: Context, configuration: LicenseConfiguration): License

    /**
     * Reset the license.
     * You must call a reset of this method if you wish to activate a new license.
     * Note that this action will reset the states of previous capture use cases that were initialized.
     */
    @Throws(LkmsUnsatisfiedLinkException::class)
    fun reset(context: Context)
}
