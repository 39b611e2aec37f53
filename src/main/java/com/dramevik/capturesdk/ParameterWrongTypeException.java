/*
 * MSCException subclass for a parameter of the wrong type, always carrying code -18.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParameterWrongTypeException extends MSCException {

    public ParameterWrongTypeException() {
        super(-18, "Parameter is not the right type");
    }
}
