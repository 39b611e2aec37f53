/*
 * Signals a parameter error as MSCException code -1; the one-argument form appends the given text
 * to the message prefix.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParameterException extends MSCException {
    public ParameterException() {
        super(-1, "Parameters error : unsupported parameter ");
    }

    public ParameterException(String param) {
        super(-1, "Parameters error : " + param);
    }
}
