/*
 * MSCException subclass for a parameter type mismatch, always carrying code -8 and a fixed
 * message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParameterTypeMismatchException extends MSCException {

    public ParameterTypeMismatchException() {
        super(-8, "Parameter type mismatch");
    }
}
