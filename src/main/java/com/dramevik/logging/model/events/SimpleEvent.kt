/*
 * An event carrying only a type and its creation time, serialized by Gson as "type" and
 * "datetime".
 */
package com.dramevik.logging.model.events

import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

internal class SimpleEvent(eventType: String) : Event {
    @SerializedName("datetime")
    override val datetime: Date = Calendar.getInstance().time
    @SerializedName("type")
    override val type: String = eventType
}
