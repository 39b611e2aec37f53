/*
 * Builds the logging library's configuration and passes analytics events to a shared tracker. Both
 * enabled and logger are global state set from outside. save and send do nothing until enabled is
 * true, and logger must be assigned before enabling, or the first call throws
 * UninitializedPropertyAccessException.
 */
package com.dramevik.smartsdk.analytics

import com.dramevik.capturesdk.AnalyticsEvent
import com.dramevik.capturesdk.EventTracker
import com.dramevik.logging.Configuration
import com.dramevik.plugin.core.features.Assets
import com.jalravik.mph_bio_sdk.android.sdk.Network

object LoggingManager {
    var enabled: Boolean = false

    lateinit var logger: EventTracker

    fun createConfiguration(
        sendingNetwork: Network,
        analyticsConfigurationData: AnalyticsConfigurationData,
        datFiles: List<String>,
        licenseData: LicenseInfo,
    ): Configuration =
        Configuration(
            host = analyticsConfigurationData.serverUrl,
            network =
                when (sendingNetwork) {
                    // Maps the SDK's network choice onto the logging library's own Network enum;
                    // because the when is an expression, adding a Network value without a branch
                    // fails to compile.
                    Network.WIFI -> com.dramevik.logging.network.Network.WIFI
                    Network.DEFAULT -> com.dramevik.logging.network.Network.DEFAULT
                },
            licenseInfo = com.dramevik.logging.model.LicenseInfo(licenseData.profileId, licenseData.version),
        ).also {
            it.headers["apikey"] = analyticsConfigurationData.serverApiKey
            it.additionalReportInfo["smartSdk"] =
                SmartSdkInfo(version = "4.34.1", plugins = buildPluginInfo(datFiles))
            it.additionalReportInfo["loggerLib"] = Info(version = "1.0.8")
        }

    /** Sends an analytics event under its type's name, when analytics are enabled. */
    fun save(event: AnalyticsEvent) {
        if (enabled) {
            logger.track(event.type.eventName, event.data)
        }
    }

    fun send() {
        if (enabled) {
            logger.runSafely(
                { },
                { },
            )
        }
    }

    /**
     * Turns each dat file name into a plugin name tagged with the SDK version; toMap keeps only
     * the last entry for a duplicate plugin name.
     */
    fun buildPluginInfo(datFiles: List<String>): Map<String, Info> =
        datFiles
            .map {
                Assets.datFileNameToPluginName(it)
            }.map {
                it to Info("4.34.1")
            }.toMap()
}
