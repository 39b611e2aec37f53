package com.dramevik.capturesdk

import com.google.gson.annotations.SerializedName

/**
 * Configuration read from a file, with optional debug, face, document and finger configurations
 * and an optional algorithm plugin.
 */
data class FileConfiguration(
        @SerializedName("debugSettings") val debugSettings: FileDebugDataConfiguration?,
        @SerializedName("face") val face: FileFaceConfiguration?,
        @SerializedName("document") val document: FileDocumentConfiguration?,
        @SerializedName("finger") val finger: FileFingerConfiguration?,
        @SerializedName("algorithmPlugin") val algorithmPlugin: String?
)
