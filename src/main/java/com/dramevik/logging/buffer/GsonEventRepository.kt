/*
 * Buffers events as JSON strings in a MessageQueue. enqueue serializes and appends, and
 * drainEvents parses all stored strings without removing them. flush drops the first sentCount
 * strings and writes the rest back.
 */
package com.dramevik.logging.buffer

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.dramevik.logging.InternalLogger
import com.dramevik.logging.model.events.Event

class GsonEventRepository(private val storage: MessageQueue) : EventBuffer {

    private val gson: Gson = GsonFactory.getGson()

    override fun flush(sentCount: Int) {
        InternalLogger.info("Clearing events")
        // A sentCount of zero keeps everything, and a sentCount at or above the list size leaves
        // nothing.
        val unsent = storage.getMessages().drop(sentCount)
        storage.clear()
        // Re-adding goes through addMessage one by one, so the storage's own size limit applies
        // again.
        unsent.forEach(storage::addMessage)
    }

    override fun enqueue(event: Event) {
        val json = gson.toJson(event)
        InternalLogger.info("Saving $json")
        storage.addMessage(json)
    }


    override fun drainEvents(): List<JsonElement> {
        val storage = storage.getMessages()
        InternalLogger.info("Read from storage: $storage ")
        return storage.map {
            JsonParser().parse(it)
        }
    }

}
