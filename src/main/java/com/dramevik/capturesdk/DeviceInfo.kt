/*
 * Carries a device's id, name, OS name and OS version, each written by Gson under the same-named
 * JSON key.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName

data class DeviceInfo(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("osName") val osName: String,
    @SerializedName("osVersion") val osVersion: String
)
