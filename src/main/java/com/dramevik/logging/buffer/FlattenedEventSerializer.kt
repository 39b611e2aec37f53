/*
 * Writes a FlattenedEvent as one flat JSON object. It writes datetime as a formatted string, then
 * type through the context, then copies every field of the serialized data to the top level.
 * GsonFactory registers this serializer for FlattenedEvent.
 */
package com.dramevik.logging.buffer

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dramevik.logging.model.events.FlattenedEvent
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

internal class FlattenedEventSerializer : JsonSerializer<FlattenedEvent> {

    private val dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

    override fun serialize(src: FlattenedEvent, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        // A new formatter is built on each call, and the Z pattern writes the zone offset as
        // +hhmm.
        val formatter: SimpleDateFormat = SimpleDateFormat(dateFormat, Locale("pl"))
        json.addProperty("datetime", formatter.format(src.datetime))
        json.add("type", context.serialize(src.type))
        // The entries of the serialized data are copied to the top level next to datetime and type.
        val serializedData = context.serialize(src.data) as JsonObject
        serializedData.entrySet().forEach {
            // A data key named datetime or type replaces the value written above.
            json.add(it.key, it.value)
        }
        return json
    }
}
