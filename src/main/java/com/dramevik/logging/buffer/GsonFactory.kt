/*
 * Shares one lazily built Gson instance with pretty printing, a fixed date pattern and
 * FlattenedEventSerializer for FlattenedEvent; the buffer classes all obtain it through getGson.
 */
package com.dramevik.logging.buffer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dramevik.logging.model.events.FlattenedEvent

object GsonFactory {
    private val gsonInstance: Gson by lazy { newBuilder().create() }

    private fun newBuilder(): GsonBuilder = GsonBuilder()
        .setPrettyPrinting()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        .registerTypeAdapter(FlattenedEvent::class.java, FlattenedEventSerializer())

    fun getGson(): Gson = gsonInstance
}
