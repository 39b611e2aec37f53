/*
 * Keeps module-wide analytics settings and turns them into a running remote logger.
 * initializeAnalytics reads the settings only when it runs, so enableAnalytics must be called
 * before it. When analytics are enabled, it builds a Configuration from the server data, network
 * type and license. It then wraps a RemoteLogger in an adapter and installs that adapter in
 * AnalyticsLogger. disableAnalytics also switches AnalyticsLogger off at once.
 */
package com.dramevik.capture.document.analytics

import android.content.Context
import com.dramevik.capture.document.analytics.event.App
import com.dramevik.capture.document.analytics.event.AppInfo
import com.dramevik.capture.document.analytics.event.DocumentSdk
import com.dramevik.capture.document.analytics.event.License
import com.dramevik.capture.document.analytics.event.LoggerLib
import com.dramevik.capture.document.analytics.event.Provider
import com.dramevik.capture.document.analytics.license.LicenseInfoBuilder
import com.dramevik.logging.Configuration
import com.dramevik.logging.RemoteLogger
import com.dramevik.logging.model.LicenseInfo
import com.dramevik.logging.network.Network

object AnalyticsSettings {
    /**
     * Defaults to true, so initializeAnalytics installs a logger with the default configuration
     * unless disableAnalytics was called first.
     */
    private var analyticsEnabled: Boolean = true

    private var analyticsConfigurationData: AnalyticsConfigurationData =
            AnalyticsConfigurationData.FixedServerConfiguration("https://analytics-server.example/sdk/", "YOUR_API_KEY")

    private var network: NetworkType = NetworkType.DEFAULT

    /**
     * Each constant maps to the logging library's Network value of the same name through
     * toNetwork.
     */
    enum class NetworkType {
        DEFAULT {
            override fun toNetwork(): Network {
                return Network.DEFAULT
            }
        },
        WIFI {
            override fun toNetwork(): Network {
                return Network.WIFI
            }
        };

        abstract fun toNetwork(): Network
    }

    fun disableAnalytics() {
        analyticsEnabled = false
        AnalyticsLogger.disable()
    }

    /**
     * This does not turn AnalyticsLogger back on itself. A logger is installed again only by a
     * later initializeAnalytics call.
     */
    fun enableAnalytics(
            network: NetworkType,
            analyticsConfigurationData: AnalyticsConfigurationData
    ) {
        this.network = network
        this.analyticsConfigurationData = analyticsConfigurationData
        this.analyticsEnabled = true
    }

    internal fun getConfiguration(app: App, documentSdk: DocumentSdk, licenceInfo: LicenseInfo): Configuration {
        val configuration = Configuration(
                analyticsConfigurationData.serverUrl,
                network = network.toNetwork(),
                licenseInfo = licenceInfo
        )
        // The API key is sent as a header named apikey. The app, SDK, license and logger-library
        // records are attached as extra report info under fixed keys.
        configuration.headers["apikey"] = analyticsConfigurationData.serverApiKey
        configuration.additionalReportInfo["app"] = app
        configuration.additionalReportInfo["documentSdk"] = documentSdk
        configuration.additionalReportInfo["license"] = License(configuration.licenseInfo.profileId, configuration.licenseInfo.version)
        configuration.additionalReportInfo["loggerLib"] = LoggerLib("1.0.8")
        return configuration
    }

    fun initializeAnalytics(
            context: Context,
            provider: Provider,
            licenceProfile: String
    ) {
        // This flag becomes false only through disableAnalytics, which also disabled
        // AnalyticsLogger, so skipping here leaves logEvent calls dropped.
        if (analyticsEnabled) {
            val logger = RemoteLogger.newInstance(
                    context,
                    getConfiguration(
                            AppInfo(context).app,
                            DocumentSdk(
                                    version = "1.0.6",
                                    provider = provider
                            ),
                            LicenseInfoBuilder(licenceProfile).toLicenseInfo()
                    ),
                    AppLogIdentifier(context)
            )
            val remoteLoggerAdapter = RemoteLoggerAdapter(remoteLogger = logger)
            // If a logger is already installed and enabled, install ignores this one, so a
            // repeated initialization keeps the first logger.
            AnalyticsLogger.install(
                    remoteLoggerAdapter
            )
        }
    }
}
