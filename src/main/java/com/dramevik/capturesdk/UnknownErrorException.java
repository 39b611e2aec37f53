/*
 * MSCException subclass for an unknown error, always carrying code -14 and a fixed message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class UnknownErrorException extends MSCException {

    public UnknownErrorException() {
        super(-14, "An unknown error occurred");
    }
}
