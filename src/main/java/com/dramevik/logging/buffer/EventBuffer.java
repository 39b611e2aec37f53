package com.dramevik.logging.buffer;

import com.google.gson.JsonElement;
import com.dramevik.logging.model.events.Event;

import java.util.List;

public interface EventBuffer {
    /**
     * Removes the first sentCount events, the batch the server took; later ones stay queued.
     */
    void flush(int sentCount);

    void enqueue(Event event);

    /**
     * Returns the queued events as JSON elements, separate from flush.
     */
    List<JsonElement> drainEvents();

}
