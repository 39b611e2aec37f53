/*
 * Signals, as MSCException code -19, that a parameter is not set in the current scope.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParameterNotSetException extends MSCException {
    public ParameterNotSetException() {
        super(-19, "Parameter is not set in current scope");
    }
}
