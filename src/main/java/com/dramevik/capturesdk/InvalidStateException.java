/*
 * Signals, as MSCException code -1000, that a called function failed because of an invalid state.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class InvalidStateException extends MSCException {
    public InvalidStateException() {
        super(-1000, "Function called did not success because of invalid state");
    }
}
