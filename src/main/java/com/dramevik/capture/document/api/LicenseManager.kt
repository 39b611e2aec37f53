/*
 * Singleton that gets, validates and caches a document-capture license through the LkmsCore native
 * service, and adapts that flow to the ILicenseManager callback interface. The suspend activate
 * path tries the cached or stored license first, otherwise fetches one from the configured server.
 * It then initializes LkmsCore, converts the result to a DocumentSDKLicense and keeps it only if
 * every feature validates. Two mutable fields, lkmsLicense and licenseBackingProp, hold the raw
 * and converted license; activate, fetchLicense and retrieveLicense fill them, and reset and
 * removeLicense clear them along with the stored license. The callback-based createLicense
 * overloads run activate on an IO coroutine, then report the cached license from the main thread.
 */
package com.dramevik.capture.document.api

import android.content.Context
import com.dramevik.capture.document.analytics.AnalyticsSettings
import com.dramevik.capture.document.analytics.event.LicenseValidationStatus
import com.dramevik.capture.document.analytics.event.Provider
import com.dramevik.capture.document.analytics.license.LicenseAnalyticsLogger
import com.dramevik.capture.document.api.model.LicenseConfiguration
import com.dramevik.capture.document.wrapper.utils.AndroidLogger
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsException
import com.jalravik.lkms.android.sdk.lkms_core.exceptions.LkmsUnsatisfiedLinkException
import com.jalravik.lkms.android.sdk.lkms_core.license.ILkmsLicense
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncCallbacks
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.async.BioSdkLicenceAsyncTask
import com.jalravik.lkms.android.sdk.lkms_core.network.INetworkSettings
import com.jalravik.lkms.android.sdk.lkms_core.network.NetworkSettings
import com.jalravik.lkms.android.sdk.lkms_core.service.LkmsCore
import java.nio.ByteBuffer
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object LicenseManager : CaptureLicense, ILicenseManager {

    private const val PRODUCTION_SERVER_URL = "https://license-server.example/api"
    private const val TAG = "LicenseManager"

    private const val LICENSE_V1 = "v1"
    private const val LICENSE_V3 = "v3"

    /**
     * Process-wide scope that the callback-based createLicense overloads use to run activation off
     * the main thread.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Native libraries load once, when the object is first touched, so they are in place before
     * any LkmsCore call; the shared C++ runtime is loaded first.
     */
    init {
        System.loadLibrary("c++_shared")
        System.loadLibrary("deviceenvironment")
    }

    /**
     * Raw license from LkmsCore; it is set together with licenseBackingProp and cleared together
     * with it in clean.
     */
    private var lkmsLicense: ILkmsLicense? = null

    private var licenseBackingProp: DocumentSDKLicense? = null

    override val license: DocumentSDKLicense?
        get() = licenseBackingProp

    /**
     * Goes through retrieveLicense, so it may load and cache the stored license; returns null when
     * no valid license is found.
     */
    override fun getExpirationDate(context: Context): Date? {
        return retrieveLicense(context)?.let { getExpirationDate(it) }
    }

    /**
     * Feature names keep their order; the version is v1 unless isLkmsV1 finds an X509 record in
     * the license data.
     */
    private fun createDocumentSDKLicense(lkmsLicense: ILkmsLicense): DocumentSDKLicense {
        val features = lkmsLicense.features
        val stringFeature = arrayListOf<String>()
        for (feature in features) {
            stringFeature.add(feature.name)
        }
        val expirationDate = getExpirationDate(lkmsLicense)
        val version = if (isLkmsV1(lkmsLicense.data)) LICENSE_V1 else LICENSE_V3
        return DocumentSDKLicense(lkmsLicense.id, stringFeature, expirationDate, version)
    }

    // The license expires with its earliest expiring feature
    private fun getExpirationDate(lkmsLicense: ILkmsLicense): Date {
        // For features expiring on the 10th and the 3rd, the 3rd is returned; a license with no
        // features throws LkmsException instead.
        return lkmsLicense.features.map { it.expirationDate }.minByOrNull { it.time }
            ?: throw LkmsException("Could not calculate license expiration date")
    }

    /**
     * Unsupported here: always throws IllegalStateException.
     */
    override fun migrateToLkmsV3(
            context: Context,
            networkSettings: INetworkSettings,
            lkmsServerUrl: String,
            apiKey: String,
            profileId: String,
            callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>
    ) {
        throw IllegalStateException("function migrateToLkmsV3 is not supported")
    }

    override fun createLicense(
            context: Context,
            networkSettings: INetworkSettings,
            apiKey: String,
            profileId: String,
            callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>
    ) {
        // Activation runs on IO. The task is started on Main only after activate returns or fails,
        // and it simply hands back the license activate cached (none after a failure: onError).
        ioScope.launch {
            runCatching { LicenseManager.activate(context, LicenseConfiguration(profileId, apiKey, PRODUCTION_SERVER_URL, false)) }
            withContext(Dispatchers.Main) {
                object : BioSdkLicenceAsyncTask<ILkmsLicense>(callbacks) {
                    /**
                     * Reads the field when the task runs, so it hands back whatever lkmsLicense
                     * holds at that moment.
                     */
                    override fun serviceCall(): ILkmsLicense? {
                        return lkmsLicense
                    }
                }.execute()
            }
        }
    }

    override fun createLicense(
            context: Context,
            networkSettings: INetworkSettings,
            lkmsServerUrl: String,
            apiKey: String,
            profileId: String,
            callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>
    ) {
        // Same flow as the overload above, but activates against the caller's lkmsServerUrl
        // instead of the production URL.
        ioScope.launch {
            runCatching { LicenseManager.activate(context, LicenseConfiguration(profileId, apiKey, lkmsServerUrl, false)) }
            withContext(Dispatchers.Main) {
                object : BioSdkLicenceAsyncTask<ILkmsLicense>(callbacks) {
                    override fun serviceCall(): ILkmsLicense? {
                        return lkmsLicense
                    }
                }.execute()
            }
        }
    }

    /**
     * Unsupported here: always throws IllegalStateException.
     */
    override fun createLicense(
            context: Context,
            lkmsServerUrl: String,
            networkSettings: INetworkSettings,
            activationData: ByteArray,
            callbacks: BioSdkLicenceAsyncCallbacks<ILkmsLicense>
    ) {
        throw IllegalStateException("function createLicense is not supported")
    }

    override fun activate(context: Context) {
        activateLicense(context)
    }

    /**
     * Initializes LkmsCore; activate calls it after a license is obtained and before validation,
     * which also goes through LkmsCore.
     */
    private fun activateLicense(context: Context) {
        LkmsCore.init(context)
    }

    override suspend fun activate(context: Context, configuration: LicenseConfiguration): DocumentSDKLicense {
        initializeAnalytics(context, configuration)
        // With forceRefresh, both the cache and the stored license are skipped; a null local
        // result also falls through to fetchLicense.
        val license = (if (!configuration.forceRefresh) getLocalLicense(context) else null) ?: fetchLicense(context, configuration)
        // The lambda throws LkmsException itself, so a missing license surfaces as LkmsException
        // rather than the usual IllegalArgumentException.
        requireNotNull(license) { throw LkmsException("Can not retrieve license") }

        activateLicense(context)
        val documentSDKLicense = createDocumentSDKLicense(license)

        // Fields are set here only when every feature validates; fetchLicense has already cached a
        // freshly fetched license before this check.
        if (validateLicense(context, documentSDKLicense)) {
            lkmsLicense = license
            licenseBackingProp = documentSDKLicense
            return documentSDKLicense
        }

        throw LkmsException("Document scanning feature is not active for this license")
    }

    /**
     * A fetch failing with LkmsException becomes null, which activate turns into its own
     * LkmsException.
     */
    private fun fetchLicense(context: Context, configuration: LicenseConfiguration): ILkmsLicense? {
        return try {
            LkmsCore.createLicenseV3(context, NetworkSettings(), configuration.serverUrl,
                    configuration.apiKey, configuration.profileId).apply {
                lkmsLicense = this
                licenseBackingProp = createDocumentSDKLicense(this)
            }
        } catch (e: LkmsException) {
            null
        }
    }

    private fun getLocalLicense(context: Context): ILkmsLicense? {
        // The in-memory license wins over the stored one; a storage lookup failing with
        // LkmsException yields null.
        return lkmsLicense ?: try {
            LkmsCore.getLicense(context)
        } catch (e: LkmsException) {
            null
        }
    }

    /**
     * Walks the data as records: a 2-byte big-endian length, then a 1-byte name length and that
     * many name bytes, and an X509 name means v3. For example, a length of 10 at offset 0 puts the
     * next record at 12, and a name length of 4 at offset 2 compares bytes 3 to 6. Reaching the
     * end without a match, or any parse exception, means v1.
     */
    private fun isLkmsV1(license: ByteArray): Boolean {
        var content = 0
        while (true) {
            try {
                if (content < license.size) {
                    val cha1 = ByteBuffer.wrap(license, content, 2).getShort()
                    // the length prefix counts the bytes that follow it
                    val nextRecord = content + cha1 + 2
                    content += 2
                    val dataType = ByteBuffer.wrap(license, content, 1).get()
                    content += 1
                    val data = license.copyOfRange(content, content + dataType)
                    if (String(data, Charsets.UTF_8) == "X509") {
                        return false
                    }
                    content = nextRecord
                } else {
                    break
                }
            } catch (e:Exception) {
                val errorMessage = "Error during lkms version check: ${e.message}"
                return true
            }
        }

        return true
    }

    override fun reset(context: Context) {
        clean(context)
    }

    /**
     * Fields are cleared before cleanLicense, so they stay cleared even if the native call throws.
     */
    private fun clean(context: Context) {
        licenseBackingProp = null
        lkmsLicense = null
        LkmsCore.cleanLicense(context)
    }

    override fun retrieveLicense(context: Context): ILkmsLicense? {
        // A cached license is returned without revalidation; a stored one is cached only when
        // DocumentSDKLicense.isValid accepts it, otherwise the result is null.
        return lkmsLicense ?: LkmsCore.getLicense(context).let {
            val documentSDKLicense = createDocumentSDKLicense(it)
            if (documentSDKLicense.isValid(context)) {
                lkmsLicense = it
                licenseBackingProp = documentSDKLicense
                it
            } else {
                null
            }
        }

    }

    internal fun validateLicense(context: Context, license: DocumentSDKLicense): Boolean {
        return try {
            // all stops at the first feature that fails validation; any LkmsException counts as
            // invalid.
            license.features.all {
                LkmsCore.validateLicense(context, license.id, it)
            }
        } catch (e: LkmsException) {
            false
        }
    }

    override fun removeLicense(context: Context) {
        with(context) {
            // Only the link exception is caught and logged; other exceptions from clean propagate
            // to the caller.
            try {
                clean(context)
            } catch (e : LkmsUnsatisfiedLinkException) {
                AndroidLogger.e(TAG, "Exception when removing the license: ${e.message}", e)
            }
        }
    }

    override fun destroy(context: Context) {
        // Nothing to release
    }

    private fun initializeAnalytics(context: Context, configuration: LicenseConfiguration) {
        // Runs on every activate call, before any license lookup, keyed by the configured profile
        // id.
        AnalyticsSettings.initializeAnalytics(context, Provider.MSC, configuration.profileId)
    }

    private fun logLicenseStatus(context: Context, status: LicenseValidationStatus, documentSDKLicense: DocumentSDKLicense?) {
        LicenseAnalyticsLogger(context).reportLicenseValidation(documentSDKLicense, status)
    }

}
