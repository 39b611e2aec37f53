package com.jalravik.mph_bio_sdk.android.sdk

import android.content.Context
import com.dramevik.capture.document.analytics.AnalyticsSettings
import com.dramevik.capturesdk.BioSDKDelegate
import com.dramevik.capturesdk.ClassAttributes
import com.dramevik.capturesdk.DocumentCaptureSdkAnalytics
import com.dramevik.capturesdk.LoggingSetup
import com.dramevik.capturesdk.NullChecks
import com.dramevik.capturesdk.SdkInfo
import com.dramevik.capturesdk.ServiceLocator
import com.dramevik.smartsdk.analytics.AnalyticsConfigurationData
import com.jalravik.lkms.android.sdk.lkms_core.license.manager.ILicenseManager
import com.jalravik.mph_bio_sdk.android.sdk.common.IBioSdkInfo
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncActions
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.licence.LicenseManager
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherHandler
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBioMatcherSettings
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.async.BioMatcherAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IFingerCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.IRemoteFaceCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.IRemoteFaceCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.async.MscAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.IDocumentCaptureHandler
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException

/**
 * The main class of Bio Sdk API.
 *
 * It provides static methods ([createLicenseManager], [createBioMatcherHandler], [createDocumentCaptureHandler],
 * [createFingerCaptureHandler], [createFaceCaptureHandler], [createRemoteFaceCaptureHandler]) for creating service handlers
 * that provide main API calls. The handler factory methods come in two flavours: synchronous and asynchronous. <br><br>
 *
 * Asynchronous versions of the static methods take an instance of `Context`, the options or settings of the
 * requested handler and an instance of callbacks that receives the requested handler.
 *
 * There is a set of optional set-up methods for setting up analytics:
 * - [enableAnalytics] allows to configure the analytics services in order to track various data from the SDK
 * to a remote server;
 * - [disableAnalytics] disables data gathering by the SDK.
 *
 * Finally there is an additional method [getInfo] that returns some basic information about the SDK.
 *
 * @see [BioSdk.getInfo]
 */
object BioSdk {

    private const val TAG: String = "BioSdk"

    /**
     * Runs once, the first time BioSdk is used, before any handler factory. An
     * UnsatisfiedLinkError is swallowed, so a missing native library shows up later, when a
     * handler needs it.
     */
    init {
        try {
            // Load order matters: c++_shared goes first because the other native libraries link
            // against it. If any load fails, the catch also skips the libraries after it.
            System.loadLibrary("c++_shared")
            System.loadLibrary("mscengine")
            System.loadLibrary("rtv")
            System.loadLibrary("MorphoLite")
        }
        catch (e: UnsatisfiedLinkError) {
            // Missing native libraries are ignored
        }
    }

    /**
     * Creates an asynchronous version of the BioMatcher
     * for performing subject matching
     *
     * @param context The Android context
     * @param settings An instance of the bio matcher settings for setting
     * templates and matching operations. You can reuse the same instance of
     * this class if you want to run different comparisons
     * @param callbacks An instance of callback that will be called with the matcher object
     */
    @JvmStatic
    fun createBioMatcherHandler(context: Context, settings: IBioMatcherSettings,
                                callbacks: BioMatcherAsyncCallbacks<IBioMatcherHandler>) {

        // Only callbacks is checked up front, because a failure inside the async action could not
        // be reported without it. A null context or settings fails later, when it is used.
        NullChecks.checkNotNull(callbacks, "callbacks")

        // The delegate is built on the calling thread. Only handler creation runs on the engine,
        // and its result or error goes to callbacks.
        val sdkDelegate = delegate(context)
        val action = {
            sdkDelegate.createBioMatcherHandler(settings)
        }.let(AsyncActions::action)

        sdkDelegate.engine.submit(action, AsyncCallbacks.fromBioMatcherAsyncCallbacks(callbacks))
    }

    /**
     * Creates an asynchronous version of the top level ID document capture service
     *
     * @param context The Android context
     * @param options An instance of [IDocumentCaptureOptions] that includes all options
     * for configuring the detection flow and document type
     * @param callbacks An instance of callback that will be called with the document capture object
     */
    @JvmStatic
    fun createDocumentCaptureHandler(context: Context, options: IDocumentCaptureOptions,
                                     callbacks: MscAsyncCallbacks<IDocumentCaptureHandler>) {

        // Callbacks are required, since they are the only way the created handler or an error
        // comes back.
        NullChecks.checkNotNull(callbacks, "callbacks")

        // Unlike the synchronous overload, this path does not call LoggingSetup.initLogging first.
        val sdkDelegate = delegate(context)
        val action = {
            sdkDelegate.createDocumentCaptureHandler(options)
        }.let(AsyncActions::action)

        sdkDelegate.engine.submit(action, AsyncCallbacks.fromMscAsyncCallbacks(callbacks))
    }

    /**
     * Creates an asynchronous version of the top level Face capture service
     *
     * @param context The Android context
     * @param options An instance of [IFaceCaptureOptions] that includes all options
     * for configuring the capture
     * @param callbacks An instance of callback that will be called with the face capture object
     */
    @JvmStatic
    fun createFaceCaptureHandler(context: Context, options: IFaceCaptureOptions,
                                 callbacks: MscAsyncCallbacks<IFaceCaptureHandler>) {

        // Callbacks are required, since they are the only way the created handler or an error
        // comes back.
        NullChecks.checkNotNull(callbacks, "callbacks")

        val sdkDelegate = delegate(context)
        val action = {
            sdkDelegate.createFaceCaptureHandler(options)
        }.let(AsyncActions::action)

        sdkDelegate.engine.submit(action, AsyncCallbacks.fromMscAsyncCallbacks(callbacks))
    }

    /**
     * Creates an asynchronous version of the top level Finger capture service
     *
     * @param context The Android context
     * @param options An instance of [IFingerCaptureOptions] that includes all options
     * for configuring the capture
     * @param callbacks An instance of callback that will be called with the finger capture object
     */
    @JvmStatic
    fun createFingerCaptureHandler(context: Context, options: IFingerCaptureOptions,
                                   callbacks: MscAsyncCallbacks<IFingerCaptureHandler>) {

        // Callbacks are required, since they are the only way the created handler or an error
        // comes back.
        NullChecks.checkNotNull(callbacks, "callbacks")

        val sdkDelegate = delegate(context)
        val action = {
            sdkDelegate.createFingerCaptureHandler(options)
        }.let(AsyncActions::action)

        sdkDelegate.engine.submit(action, AsyncCallbacks.fromMscAsyncCallbacks(callbacks))
    }

    /**
     * Creates an interface that governs licence management.
     *
     * @param context The Android context
     * @return An instance of a license manager
     */
    @JvmStatic
    fun createLicenseManager(context: Context): ILicenseManager {

        // Logging is initialised with this context before the license manager is returned, so
        // later SDK calls have it.
        LoggingSetup.initLogging(context)

        // Returns the shared LicenseManager instance, not a new one per call.
        return LicenseManager.getInstance()
    }

    /**
     * Creates an asynchronous version of the Remote Face capture service
     *
     * @param context The Android context
     * @param options An instance of [IRemoteFaceCaptureOptions] that includes all options
     * for configuring the capture
     * @param callbacks An instance of callback that will be called with the Remote Face capture object
     */
    @JvmStatic
    fun createRemoteFaceCaptureHandler(context: Context, options: IRemoteFaceCaptureOptions,
                                       callbacks: MscAsyncCallbacks<IRemoteFaceCaptureHandler>) {

        // Callbacks are required, since they are the only way the created handler or an error
        // comes back.
        NullChecks.checkNotNull(callbacks, "callbacks")

        val sdkDelegate = delegate(context)
        val action = {
            sdkDelegate.createRemoteFaceCaptureHandler(options)
        }.let(AsyncActions::action)

        sdkDelegate.engine.submit(action, AsyncCallbacks.fromMscAsyncCallbacks(callbacks))
    }

    /**
     * Creates the delegate that creates the service handlers.
     *
     * @param context The current Android context
     * @return The instance to the delegate class
     */
    private fun delegate(context: Context): BioSDKDelegate {
        // A new ServiceLocator and delegate are built on every call. ClassAttributes reads
        // LoggingSetup at that moment, so an enableAnalytics or disableAnalytics call only affects
        // handlers created after it.
        return ServiceLocator(context).let { BioSDKDelegate(
                ClassAttributes(context, LoggingSetup.loggingEnabled, LoggingSetup.network,
                    LoggingSetup.analyticsConfigurationData), it) }
    }

    /**
     * Disables the analytics collection.
     */
    @JvmStatic
    fun disableAnalytics() {
        // Clearing the flag stops delegates created after this from passing analytics settings in
        // ClassAttributes.
        LoggingSetup.loggingEnabled = false
        // Referencing DocumentCaptureSdkAnalytics forces its object to initialise before the
        // analytics settings change.
        val analyticsSdk = DocumentCaptureSdkAnalytics

        AnalyticsSettings.disableAnalytics()
    }

    /**
     * Enables the analytics collection by supplying necessary data to the analytics service.
     *
     * @param network The network type by which the data is sent to the service
     * @param analyticsConfigurationData The information about the server that collects the
     * analytics.
     */
    @JvmStatic
    fun enableAnalytics(network: Network, analyticsConfigurationData: AnalyticsConfigurationData) {

        // Stored in LoggingSetup so that delegate() passes these values to every handler created
        // afterwards.
        LoggingSetup.network = network
        LoggingSetup.loggingEnabled = true
        LoggingSetup.analyticsConfigurationData = analyticsConfigurationData

        // Referencing DocumentCaptureSdkAnalytics forces its object to initialise before analytics
        // are enabled.
        val analyticsSdk = DocumentCaptureSdkAnalytics

        AnalyticsSettings.enableAnalytics(
            when (network) {
                // Maps the public Network enum one-to-one onto the analytics NetworkType. Because
                // the when is exhaustive, adding a Network value will fail to compile here until
                // it is mapped.
                Network.WIFI -> AnalyticsSettings.NetworkType.WIFI
                Network.DEFAULT -> AnalyticsSettings.NetworkType.DEFAULT
            },
            DocumentCaptureSdkAnalytics.ServerConfiguration(
                analyticsConfigurationData.serverUrl, analyticsConfigurationData.serverApiKey
            )
        )
    }

    /**
     * Creates a synchronous version of the BioMatcher
     * for performing subject matching
     *
     * @param context The Android context
     * @param settings An instance of the bio matcher settings for setting
     * templates and matching operations. You can reuse the same instance of
     * this class if you want to run different comparisons
     * @return An instance of the bio matcher object
     * @throws Exception Any exception that might occur during the operation
     */
    @JvmStatic
    @Throws(Exception::class)
    fun createBioMatcherHandler(context: Context, settings: IBioMatcherSettings): IBioMatcherHandler {
        // Unlike the other synchronous factories, this one does not call LoggingSetup.initLogging
        // first.
        return delegate(context).createBioMatcherHandler(settings)
    }

    /**
     * Creates a synchronous version of the top level ID document capture service
     *
     * @param context The Android context
     * @param options An instance of [IDocumentCaptureOptions] that includes all options
     * for configuring the detection flow and document type
     * @return An instance the document capture handler
     * @throws MSCException Any exception that might occur during the operation
     */
    @JvmStatic
    @Throws(MSCException::class)
    fun createDocumentCaptureHandler(
        context: Context,
        options: IDocumentCaptureOptions
    ): IDocumentCaptureHandler {

        // Call this here first to initalize logger
        LoggingSetup.initLogging(context)

        // Runs on the caller's thread, and any MSCException from handler creation goes straight to
        // the caller.
        return delegate(context).createDocumentCaptureHandler(options)
    }

    /**
     * Creates a synchronous version of the top level Face capture service
     *
     * @param context The Android context
     * @param options An instance of [IFaceCaptureOptions] that includes all options
     * for configuring the capture
     * @return An instance of the face capture handler
     * @throws MSCException Any exception that might occur during the operation
     */
    @JvmStatic
    @Throws(MSCException::class)
    fun createFaceCaptureHandler(
        context: Context,
        options: IFaceCaptureOptions
    ): IFaceCaptureHandler {

        // Call this here first to initalize logger
        LoggingSetup.initLogging(context)

        return delegate(context).createFaceCaptureHandler(options)
    }

    /**
     * Creates a synchronous version of the top level Finger capture service
     *
     * @param context The Android context
     * @param options An instance of [IFingerCaptureOptions] that includes all options
     * for configuring the capture
     * @return An instance of the Finger capture handler
     * @throws MSCException Any exception that might occur during the operation
     */
    @JvmStatic
    @Throws(MSCException::class)
    fun createFingerCaptureHandler(
        context: Context,
        options: IFingerCaptureOptions
    ): IFingerCaptureHandler {

        // Call this here first to initalize logger
        LoggingSetup.initLogging(context)

        return delegate(context).createFingerCaptureHandler(options)
    }

    /**
     * Creates a synchronous version of the Remote Face capture service
     *
     * @param context The Android context
     * @param options An instance of [IRemoteFaceCaptureOptions] that includes all options
     * for configuring the capture
     * @return An instance of the Remote Face capture handler
     * @throws MSCException Any exception that might occur during the operation
     */
    @JvmStatic
    @Throws(MSCException::class)
    fun createRemoteFaceCaptureHandler(
        context: Context,
        options: IRemoteFaceCaptureOptions
    ): IRemoteFaceCaptureHandler {

        // Call this here first to initalize logger
        LoggingSetup.initLogging(context)

        return delegate(context).createRemoteFaceCaptureHandler(options)
    }

    /**
     * Gets the information about the build of the SDK.
     *
     * @return The instance that provides the build information.
     */
    @JvmStatic
    fun getInfo(): IBioSdkInfo {
        // A new SdkInfo is returned on every call.
        return SdkInfo()
    }
}
