/*
 * Signals, as MSCException code -11, that a functionality is missing from the library in use.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class FunctionalityUnavailableException extends MSCException {
    public FunctionalityUnavailableException() {
        super(-11, "This functionality is not available, check you are using the correct library");
    }
}
