/*
 * Picks the analytics server region: each subclass supplies a default server URL and API key,
 * which createConfiguration uses as the host and the apikey header.
 */
package com.dramevik.smartsdk.analytics

sealed class AnalyticsConfigurationData {
    class EuServer(
        override val serverUrl: String = "https://eu.analytics.example/sdk/",
        override val serverApiKey: String = "YOUR_EU_SERVER_API_KEY",
    ) : AnalyticsConfigurationData()

    class UsServer(
        override val serverUrl: String = "https://us.analytics.example/sdk/",
        override val serverApiKey: String = "YOUR_US_SERVER_API_KEY",
    ) : AnalyticsConfigurationData()

    abstract val serverUrl: String
    abstract val serverApiKey: String
}
