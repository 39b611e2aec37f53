/*
 * MSCException subclass for unknown parameters, always carrying code -2 and a fixed message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ParametersUnknownException extends MSCException {

    public ParametersUnknownException() {
        super(-2, "Parameters unknown");
    }
}
