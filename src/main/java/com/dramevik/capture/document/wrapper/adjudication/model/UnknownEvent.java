package com.dramevik.capture.document.wrapper.adjudication.model;

public final class UnknownEvent extends Event2 {
    public UnknownEvent() {
        // Passes null to the Event2 constructor; no other state is set.
        super(null);
    }
}
