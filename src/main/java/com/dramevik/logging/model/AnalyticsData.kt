/*
 * Groups extra info, device info and events under fixed JSON keys; events stay as JSON elements
 * and are embedded unchanged.
 */
package com.dramevik.logging.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class AnalyticsData(
    @SerializedName("additionalInfo") private val additionalInfo: Map<String, Any>,
    @SerializedName("deviceInfo") private val deviceInfo: DeviceInfo,
    @SerializedName("events") val events: List<JsonElement>
)
