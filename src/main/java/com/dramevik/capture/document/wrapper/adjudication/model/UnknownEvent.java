package com.dramevik.capture.document.wrapper.adjudication.model;

public final class UnknownEvent extends Event {
    public UnknownEvent() {
        // Passes null to the Event constructor; no other state is set.
        super(null);
    }
}
