/*
 * SDK version plus per-plugin info, reported under the smartSdk report key.
 */
package com.dramevik.smartsdk.analytics

internal class SmartSdkInfo(
    val version: String,
    val plugins: Map<String, Info>,
)
