/*
 * Signals, as MSCException code -6, that a requested parameter was not found.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParameterNotFoundException extends MSCException {
    public ParameterNotFoundException() {
        super(-6, "Parameter not found");
    }
}
