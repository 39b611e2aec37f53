/*
 * Holds an analytics tag string and a server configuration type carrying a URL and API key.
 */
package com.dramevik.capturesdk

import com.dramevik.capture.document.analytics.AnalyticsConfigurationData

object DocumentCaptureSdkAnalytics {

    val TAG: String = "j0"

    class ServerConfiguration(
        override val serverUrl: String,
        override val serverApiKey: String
    ) : AnalyticsConfigurationData()
}
