package com.dramevik.capturesdk

import android.content.Context
import com.dramevik.smartsdk.analytics.AnalyticsConfigurationData
import com.jalravik.mph_bio_sdk.android.sdk.Network

/** The settings a handler is created with: its context and the analytics settings of that moment. */
data class ClassAttributes(
    val context: Context,
    val loggingEnabled: Boolean,
    val network: Network,
    val analyticsConfigurationData: AnalyticsConfigurationData
)
