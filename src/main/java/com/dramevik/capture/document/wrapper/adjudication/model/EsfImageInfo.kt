package com.dramevik.capture.document.wrapper.adjudication.model

import com.google.gson.annotations.SerializedName

/**
 * Scores and quality metrics of a captured image, deserialized with Gson.
 */
internal data class EsfImageInfo(
        @SerializedName("esf_pri")
        var primaryScore : Int =0,

        @SerializedName("esf_sec")
        var secondaryScore : Int =0,

        @SerializedName("ts")
        var timestamp : Long = 0L,

        @SerializedName("integrity")
        var integrity: Double = 0.0,

        @SerializedName("sharpness")
        var sharpness: Double = 0.0,

        @SerializedName("reflect")
        var reflect: Double = 0.0,

        @SerializedName("lowlight")
        var lowlight: Double = 0.0,

        @SerializedName("occupancy")
        var occupancy: Double = 0.0,

        @SerializedName("dpi")
        var dpi: Double = 0.0,

        @SerializedName("straight")
        var straight: Double = 0.0
)
