/*
 * Supplies the analytics server URL and API key; FixedServerConfiguration takes both as
 * constructor values.
 */
package com.dramevik.capture.document.analytics

abstract class AnalyticsConfigurationData {
    abstract val serverUrl: String
    abstract val serverApiKey: String

    class FixedServerConfiguration(
        override val serverUrl: String,
        override val serverApiKey: String
    ) : AnalyticsConfigurationData()
}
