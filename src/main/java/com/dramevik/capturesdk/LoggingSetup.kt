/*
 * Configures remote analytics logging from three mutable settings, which must be set before
 * initLogging reads them. initLogging builds a remote logger and, only if LoggingManager is not
 * yet enabled, installs a RemoteEventSender around it as the global tracker. updateLogging later
 * rebuilds the configuration from the current settings and pushes it to that installed logger.
 * When loggingEnabled is false, both calls do nothing.
 */
package com.dramevik.capturesdk

import android.content.Context

import com.dramevik.logging.Configuration
import com.dramevik.logging.RemoteLogger
import com.dramevik.smartsdk.analytics.AnalyticsConfigurationData
import com.dramevik.smartsdk.analytics.Info
import com.dramevik.smartsdk.analytics.LicenseInfo
import com.dramevik.smartsdk.analytics.LoggingManager
import com.dramevik.smartsdk.analytics.SmartSdkInfo
import com.jalravik.mph_bio_sdk.android.sdk.Network

internal object LoggingSetup {
    internal var network: Network = Network.DEFAULT
    internal var loggingEnabled: Boolean = true
    internal var analyticsConfigurationData: AnalyticsConfigurationData = AnalyticsConfigurationData.EuServer()

    fun initLogging(context: Context) {
        if (loggingEnabled) {
            val remoteLogger = RemoteLogger.newInstance(
                context,
                buildConfiguration(context),
                SmartSdkLogIdentifier(context)
            )
            val configuration: EventTracker = RemoteEventSender(remoteLogger)
            // A repeated call keeps the first installed logger, and the remote logger built on
            // that call is left unused.
            if (!LoggingManager.enabled) {
                LoggingManager.logger = configuration
                LoggingManager.enabled = true
                LoggingManager.logger.runSafely(
                    { },
                    { t -> t.printStackTrace() }
                )
            }
        }
    }

    private fun buildConfiguration(context: Context): Configuration {
        val plugins =
            PluginLister(context).listAvailablePlugins("feature_configuration")
        val licenseInfo: LicenseInfo = CaptureUtils.getLicenseInfo(context)
        // The when is exhaustive over the SDK's Network, so adding a constant there requires a
        // branch mapping it to the logging library's Network.
        val network = when (this.network) {
            Network.DEFAULT -> com.dramevik.logging.network.Network.DEFAULT
            Network.WIFI -> com.dramevik.logging.network.Network.WIFI
        }
        val analyticsConfig = this.analyticsConfigurationData
        return Configuration(
            host = analyticsConfig.serverUrl,
            network = network,
            licenseInfo = com.dramevik.logging.model.LicenseInfo(
                profileId = licenseInfo.profileId,
                version = licenseInfo.version
            )
        ).apply {
            // The server API key is set as the apikey header of the configuration.
            headers["apikey"] = analyticsConfig.serverApiKey
            additionalReportInfo["smartSdk"] =
                SmartSdkInfo(version = "4.34.1", plugins = LoggingManager.buildPluginInfo(plugins))
            additionalReportInfo["loggerLib"] = Info(version = "1.0.8")
        }
    }

    fun updateLogging(context: Context) {
        if (loggingEnabled) {
            val configuration: EventTracker? =
                if (LoggingManager.enabled) LoggingManager.logger else null
            // Nothing happens unless LoggingManager is enabled; the cast expects the installed
            // tracker to be the RemoteEventSender from initLogging, and any other EventTracker
            // throws ClassCastException.
            configuration?.let {
                (configuration as RemoteEventSender).remoteLogger.updateConfiguration(
                    buildConfiguration(context)
                )
            }
        }
    }
}
