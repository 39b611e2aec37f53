package com.dramevik.logging.buffer;

import com.google.gson.JsonElement;
import com.dramevik.logging.model.events.Event;

import java.util.List;

public interface EventBuffer {
    void flush();

    void enqueue(Event event);

    /**
     * Returns the queued events as JSON elements, separate from flush.
     */
    List<JsonElement> drainEvents();

}
