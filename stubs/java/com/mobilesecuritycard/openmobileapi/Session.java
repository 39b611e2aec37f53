package com.mobilesecuritycard.openmobileapi;

// Stand-in for the Open Mobile API (SIMalliance, not served): only the members the mdw calls.

/** A session with a secure element. */
public final class Session {

    private final byte[] atr;

    Session(byte[] atr) {
        this.atr = atr;
    }

    public byte[] getATR() {
        return atr;
    }

    public void closeChannels() {
    }

    /**
     * Empty here, whereas the Open Mobile API closes the session.
     */
    public void close() {
    }
}
