package com.mobilesecuritycard.openmobileapi;

import android.content.Context;

// Stand-in for the Open Mobile API (SIMalliance, not served): only the members the mdw calls.
// The device has no secure element service: the service connects at once and offers no reader.

public final class SEService {

    /** Told when the service is connected. */
    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private boolean connected;

    /**
     * Calls back at once, inside the constructor, whereas the Open Mobile API calls back later,
     * once its service binds.
     */
    public SEService(Context context, CallBack callBack) {
        connected = true;
        callBack.serviceConnected(this);
    }

    public Reader[] getReaders() {
        return new Reader[0];
    }

    public boolean isConnected() {
        return connected;
    }

    public void shutdown() {
        connected = false;
    }

    public String getVersion() {
        return "3.0";
    }
}
