/*
 * Signals, as MSCException code -5, that the internal graph failed to initialise.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class GraphInitException extends MSCException {
    public GraphInitException() {
        super(-5, "Internal Graph Init failed");
    }
}
