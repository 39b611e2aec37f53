/*
 * Pairs an event type with typed data; the datetime is not a constructor parameter and is always
 * set to the creation time.
 */
package com.dramevik.logging.model.events

import com.google.gson.annotations.SerializedName
import java.util.Calendar
import java.util.Date

internal class GenericEvent<TData> (
    @SerializedName("type") override val type: String,
    @SerializedName("data") val data: TData
) : Event {
    @SerializedName("datetime")
    override val datetime: Date = Calendar.getInstance().time
}
