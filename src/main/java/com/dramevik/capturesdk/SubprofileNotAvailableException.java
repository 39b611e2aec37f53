/*
 * MSCException subclass for an unavailable subprofile, always carrying code -13 and a fixed
 * message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class SubprofileNotAvailableException extends MSCException {

    public SubprofileNotAvailableException() {
        super(-13, "The subprofile is not available");
    }
}
