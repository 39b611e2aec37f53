/*
 * Holds device name, OS version, OS name and id, which Gson writes under those exact JSON keys.
 */
package com.dramevik.logging.model

import com.google.gson.annotations.SerializedName

data class DeviceInfo
    (
    @SerializedName("name") private val name: String,
    @SerializedName("osVersion") private val osVersion: String,
    @SerializedName("osName") private val osName: String,
    @SerializedName("id") private val id: String
)
