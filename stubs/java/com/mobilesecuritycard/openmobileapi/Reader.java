package com.mobilesecuritycard.openmobileapi;

import java.io.IOException;

// Stand-in for the Open Mobile API (SIMalliance, not served): only the members the mdw calls.

/** A secure element reader of the service. */
public final class Reader {

    private final String name;

    Reader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Always false here, whereas the Open Mobile API checks whether the reader's secure element is
     * there.
     */
    public boolean isSecureElementPresent() {
        return false;
    }

    public Session openSession() throws IOException {
        throw new IOException("Secure element not present");
    }
}
