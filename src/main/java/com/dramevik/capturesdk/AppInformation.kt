/*
 * Carries an app's id, name, version and build, each written by Gson under the same-named JSON
 * key.
 */
package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName

data class AppInformation(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("version") val version: String,
    @SerializedName("build") val build: String
)
