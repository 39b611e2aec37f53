/*
 * Holds one frame's primary score, secondary score and timestamp, which Gson reads from esf_pri,
 * esf_sec and ts. Gson skips the @Transient fields, but as constructor properties they still take
 * part in the data class equals and hashCode.
 */
package com.dramevik.capture.document.wrapper.network

import com.google.gson.annotations.SerializedName

data class EsfFrameInfo(
    @SerializedName("esf_pri") val primaryScore: Int,
    @SerializedName("esf_sec") val secondaryScore: Int,
    @SerializedName("ts") val timestamp: Long,
    // Not filled from JSON, always keep their default values
    @Transient private val integrity: Double = 0.0,
    @Transient private val sharpness: Double = 0.0,
    @Transient private val reflect: Double = 0.0,
    @Transient private val lowlight: Double = 0.0,
    @Transient private val occupancy: Double = 0.0,
    @Transient private val dpi: Double = 0.0,
    @Transient private val straight: Double = 0.0,
    @Transient private val corners: Any? = null,
    @Transient private val eyes: Any? = null
)
