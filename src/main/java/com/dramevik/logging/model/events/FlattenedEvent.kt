/*
 * Holds an event type with untyped data, serialized by Gson under fixed names; the datetime
 * defaults to the moment of construction.
 */
package com.dramevik.logging.model.events

import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

internal data class FlattenedEvent(
        @SerializedName("type") override val type: String,
        @SerializedName("data") val data: Any,
        @SerializedName("datetime") override val datetime: Date = Calendar.getInstance().time
) : Event
