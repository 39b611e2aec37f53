/*
 * Holds application id, name, version and build, which Gson writes under those exact JSON keys.
 */
package com.dramevik.logging.model

import com.google.gson.annotations.SerializedName

data class AppInfo
    (
    @SerializedName("id") private val id: String,
    @SerializedName("name") private val name: String,
    @SerializedName("version") private val version: String,
    @SerializedName("build") private val build: String
)
