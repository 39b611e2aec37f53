/*
 * Obtains and checks a biometric SDK licence. createLicence first looks for a locally stored
 * ACTIVE licence through retrieveLicence, and it only contacts the licence server through
 * activateLicence when none is found. activateLicence builds the SDK licence manager and sends the
 * server URL, API key and profile id from the caller's map. On success it activates the licence on
 * the device. The shared licenseManager field must be set by activateLicence before
 * retrieveLicence or getLicenceStatus can find anything, because both reach it through safe calls.
 */
package com.dramevik.portail_citoyen_android.utils

import android.content.Context
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.license.LicenseStatus
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks
import com.jalravik.lkms.android.sdk.lkms_core.network.NetworkSettings
import com.jalravik.mph_bio_sdk.android.sdk.BioSdk
import timber.log.Timber

class LicenceManager private constructor(val context : Context) {

    /**
     * The three constants are the keys activateLicence reads from the caller's map; a missing key
     * passes null to createLicense.
     */
    companion object : SingletonHolder<LicenceManager, Context>(::LicenceManager){
        const val URL_LICENCE_KEY = "URL_LICENCE_KEY"
        const val API_KEY_KEY = "API_KEY_KEY"
        const val PROFIL_ID_KEY = "PROFIL_ID_KEY"
    }

    /**
     * Null until activateLicence runs; while it is null, retrieveLicence returns null.
     */
    private var licenseManager: ILicenseManager? = null
    private var licenceActive: Boolean = false

    init {
        BioSdk.disableAnalytics();
    }

    fun createLicence(licenceDataMap : Map<String, String> ) {

        // Only activate when no active licence is stored locally
        val license = retrieveLicence()
        // On a fresh instance licenseManager is still null, so this branch is taken and the server
        // is contacted.
        if (license == null) {
            activateLicence(licenceDataMap = licenceDataMap)
        }
    }
    fun activateLicence(licenceDataMap : Map<String, String> ) {
        licenseManager = BioSdk.createLicenseManager(context)
        val networkSettings = NetworkSettings()
        // Network timeout of 60 seconds for the licence request.
        networkSettings.timeoutInSeconds = 60.toLong()
        networkSettings.sslSocketFactory = null
        networkSettings.x509TrustManager = null
        networkSettings.hostNameVerifier = null

        if(licenseManager == null){
            licenseManager = BioSdk.createLicenseManager(context)
        }
        licenseManager?.createLicense(
            context,
            networkSettings,
            licenceDataMap[URL_LICENCE_KEY],
            licenceDataMap[API_KEY_KEY],
            licenceDataMap[PROFIL_ID_KEY],
            object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
                override fun onSuccess(licence: ILkmsLicense) {
                    Timber.d("licencing Success : %s", licence.status.name)
                    licenseManager!!.activate(context)
                    licenceActive = true
                }

                override fun onError(error: LkmsException) {
                    Timber.e("licencing Failed : %s ", error.message)
                    Timber.e(error, "licencing Failed with Error")
                    // A failed server request still counts the licence as active when an ACTIVE
                    // one is already stored on the device.
                    licenceActive = retrieveLicence() != null
                }

                override fun onPreExecute() {

                }
            })
    }

    private fun retrieveLicence() : ILkmsLicense? {
        var license: ILkmsLicense? = null
        try {
            val retrieved = licenseManager?.retrieveLicense(context)
            // Any status other than ACTIVE is treated the same as having no licence at all.
            if (retrieved == null || retrieved.status != LicenseStatus.ACTIVE) {
                return null
            }else {
                licenseManager?.activate(context)
                Timber.d("retrieve Licence status : %s", retrieved.status?.name ?: "null")
                Timber.d("%d",(retrieved.features?.size) )
                for (feature in retrieved.features!!) {
                    Timber.d(
                        "%s : %s",
                        feature.name,
                        feature.expirationDate.toString()
                    )
                }
                license = retrieved
            }
        }catch (ex: LkmsNoLicenseAvailableException) {
            Timber.e(ex, "LkmsNoLicenseAvailableException")
        }
        return license
    }


    fun getLicenceStatus(): Boolean{
        var ret = false
        val licence = retrieveLicence()
        if(licence != null){
            // retrieveLicence only returns ACTIVE licences, so this is true whenever a licence was
            // found.
            ret = licence.status == LicenseStatus.ACTIVE
        }
        return ret
    }

}
