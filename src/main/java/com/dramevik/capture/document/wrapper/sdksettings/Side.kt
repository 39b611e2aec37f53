/*
 * Wraps the side's name, which Gson maps to a DocumentSide or to null.
 */
package com.dramevik.capture.document.wrapper.sdksettings

import com.google.gson.annotations.SerializedName

data class Side(
    @SerializedName("name") val name: DocumentSide?
)
