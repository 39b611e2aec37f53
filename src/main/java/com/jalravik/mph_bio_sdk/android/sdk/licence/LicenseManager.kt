/*
 * Wraps the document-capture licence API behind the ILicenseManager interface. Most calls are
 * passed straight to that API, with logging refreshes and analytics setup added around them. When
 * retrieveLicense finds a licence, it saves a LicenseExpiryReader built from that licence's
 * status. Later, the activation-data createLicense reads that reader on a worker thread and sends
 * a renewal event if the saved status was INVALID. migrateToLkmsV3 looks for an X509 entry in the
 * stored licence; if none is found, it removes the licence and creates a new one through the
 * server-URL createLicense.
 */
package com.jalravik.mph_bio_sdk.android.sdk.licence

import android.content.Context
import android.os.AsyncTask

import com.dramevik.capture.document.analytics.AnalyticsSettings
import com.dramevik.capture.document.analytics.event.Provider
import com.dramevik.capturesdk.AnalyticsEvent
import com.dramevik.capturesdk.LicenseExpiryReader
import com.dramevik.capturesdk.LoggingSetup
import com.dramevik.smartsdk.analytics.EventType
import com.dramevik.smartsdk.analytics.LicenseExpirationStatus
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.event.LicenseValidation
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsInvalidLicenseException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsNoLicenseAvailableException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsUnsatisfiedLinkException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.license.LicenseStatus
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncTask
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings
import com.jalravik.lkms.android.sdk.lkms_core.service.LkmsCore

import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

class LicenseManager : ILicenseManager {

    /**
     * getInstance is synchronized, so two threads calling it for the first time cannot create two
     * instances. The instance is built on the first call and never reset here.
     */
    companion object {
        /**
         * The singleton instance.
         */
        private var instance: ILicenseManager? = null

        /**
         * Log Tag
         */
        private val TAG = com.dramevik.capture.document.api.LicenseManager::class.java.simpleName

        /** The one licence manager of the SDK. */
        @JvmStatic
        @Synchronized
        fun getInstance(): ILicenseManager = instance ?: LicenseManager().also { instance = it }


    }


    /**
     * Only retrieveLicense sets this, each time from the status at that moment. It stays null
     * until retrieveLicense has found a licence, and until then the activation-data createLicense
     * sends no renewal event.
     */
    private var statusTracker: LicenseExpiryReader? = null


    @Throws(LkmsNoLicenseAvailableException::class)
    override fun migrateToLkmsV3(context: Context, networkSettings: INetworkSettings, lkmsServerUrl: String, apiKey: String, profileId: String, callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>) {
        // the license is rebuilt unless an X509 entry is found
        var rebuildLicense = true
        // Throws LkmsNoLicenseAvailableException before any callback runs if no licence is stored.
        // As a side effect it also replaces statusTracker and initializes analytics.
        val license = retrieveLicense(context)
        // Any exception in the scan is caught and leaves rebuildLicense true, so the licence is
        // rebuilt. This includes a read beyond the end of the array.
        try {
            // check if the license is created from lkms3 sdk
            val `val` = license.data
            run {
                var i = 0
                while (i < `val`.size) {
                    // The data is read as a run of records. At offset i, a length field plus its 2
                    // bytes gives the step to the next record.
                    val keyLen = ByteBuffer.wrap(`val`, i, 2) // 2 bytes for keyLen and data length
                        .int + 2
                    // Then one byte at i+2 gives the name length, and the name bytes start at i+3.
                    val nameLen = ByteBuffer.wrap(`val`, i + 2, 1).get().toShort()
                    val k = i + 3
                    val nameBytes = Arrays.copyOfRange(`val`, k, k + nameLen)
                    // The name is compared as UTF-8 text. The first record named exactly X509
                    // stops the scan.
                    if ((String(nameBytes, Charsets.UTF_8) == "X509")) {
                        rebuildLicense = false
                        break
                    }
                    i += keyLen
                }
            }
        } catch (e: Exception) {
            val errorMessage = "Error during lkms version check: " + e.message
        }
        // Rebuilding first removes the stored licence, then asks for a new one with the same URL,
        // key and profile. The caller's callbacks are passed through unchanged, and on success the
        // called createLicense also refreshes logging.
        if (rebuildLicense) {
            removeLicense(context)
            createLicense(context, networkSettings, lkmsServerUrl, apiKey, profileId, object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
                override fun onPreExecute() {
                    callbacks.onPreExecute()
                }

                override fun onSuccess(result: ILkmsLicense) {
                    callbacks.onSuccess(result)
                }

                override fun onError(e: LkmsException) {
                    callbacks.onError(e)
                }
            })
        } else {
            // If an X509 entry exists, nothing is migrated. The current licence is handed to
            // onSuccess at once on the calling thread, and onPreExecute is not called.
            callbacks.onSuccess(license)
        }
    }

    @Throws(LkmsInvalidLicenseException::class, LkmsNoLicenseAvailableException::class, LkmsUnsatisfiedLinkException::class)
    override fun activate(context: Context) {
        // Logging is refreshed only if activate returns normally. If activate throws,
        // updateLogging is never reached.
        com.dramevik.capture.document.api.LicenseManager.activate(context)
        LoggingSetup.updateLogging(context)
    }

    override fun createLicense(context: Context, networkSettings: INetworkSettings, apiKey: String, profileId: String, callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>) {
        com.dramevik.capture.document.api.LicenseManager.createLicense(context, networkSettings, apiKey, profileId, object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
            override fun onPreExecute() = callbacks.onPreExecute()


            // The caller's onSuccess runs before logging is refreshed, so any change made by
            // updateLogging is not yet in place while it runs.
            override fun onSuccess(license: ILkmsLicense) {
                callbacks.onSuccess(license)
                LoggingSetup.updateLogging(context)
            }


            override fun onError(exception: LkmsException) = callbacks.onError(exception)
        })
    }


    override fun createLicense(context: Context, networkSettings: INetworkSettings, lkmsServerUrl: String, apiKey: String, profileId: String, callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>) {
        com.dramevik.capture.document.api.LicenseManager.createLicense(context, networkSettings, lkmsServerUrl, apiKey, profileId, object : BioSdkLicenceAsyncCallbacks<ILkmsLicense> {
            override fun onPreExecute() = callbacks.onPreExecute()


            override fun onSuccess(license: ILkmsLicense) {
                callbacks.onSuccess(license)
                LoggingSetup.updateLogging(context)
            }


            override fun onError(exception: LkmsException) = callbacks.onError(exception)
        })
    }


    override fun createLicense(context: Context, lkmsServerUrl: String, networkSettings: INetworkSettings, activationData: ByteArray, callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>) {
        // executeOnExecutor puts serviceCall on the shared thread pool instead of AsyncTask's
        // serial default. The task can therefore run alongside other tasks, and this method
        // returns at once.
        object : BioSdkLicenceAsyncTask<ILkmsLicense>(callbacks) {
            @Throws(LkmsException::class)
            override fun serviceCall(): ILkmsLicense {
                val license = LkmsCore.createLicense(context, networkSettings, lkmsServerUrl, activationData)
                // Analytics is set up with the new licence's profile id before any event is
                // tracked below.
                AnalyticsSettings.initializeAnalytics(context, Provider.MSC, license.profileId)
                val tracker = statusTracker
                if (tracker != null) {
                    val licenseExpirationStatus = LicenseExpirationStatus.RENEWED
                    // a previously invalid license that was recreated is reported as renewed
                    if (tracker.status == LicenseStatus.INVALID) {
                        // The expiry date read from the new licence is formatted with milliseconds
                        // and a numeric zone offset, using the device locale.
                        val expirationDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
                            .format(tracker.readExpirationDate(license))
                        val licenseValidation = LicenseValidation(license.id, expirationDate, licenseExpirationStatus)
                        val event = AnalyticsEvent(EventType.LICENSE_VALIDATION, licenseValidation)
                        // The event reaches the logger only while LoggingManager is enabled.
                        // Otherwise the licence is still returned.
                        if (LoggingManager.enabled) {
                            val savingMessage = "Saving event: " + event.type
                            val dataMessage = "Data: " + event.data
                            LoggingManager.logger.track(event.type.eventName, event.data)
                        }
                    }
                }
                return license
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }


    /**
     * Only the delegate's destroy is called. The singleton and statusTracker keep their values.
     */
    override fun destroy(context: Context) {
        com.dramevik.capture.document.api.LicenseManager.destroy(context)
    }


    @Throws(LkmsNoLicenseAvailableException::class)
    override fun getExpirationDate(context: Context): Date? = com.dramevik.capture.document.api.LicenseManager.getExpirationDate(context)


    override fun removeLicense(context: Context) = com.dramevik.capture.document.api.LicenseManager.removeLicense(context)


    @Throws(LkmsNoLicenseAvailableException::class)
    override fun retrieveLicense(context: Context): ILkmsLicense {
        // The delegate may return null here. This method turns that case into
        // LkmsNoLicenseAvailableException instead of passing null back.
        val license: ILkmsLicense? = com.dramevik.capture.document.api.LicenseManager.retrieveLicense(context)
        if (license != null) {
            val status = license.status
            // A new tracker replaces the old one on every successful call, so the renewal check
            // always uses the most recently read status.
            statusTracker = LicenseExpiryReader(status)
            AnalyticsSettings.initializeAnalytics(context, Provider.MSC, license.profileId)
        } else {
            throw LkmsNoLicenseAvailableException("License not created")
        }
        return license
    }

}
