/*
 * MSCException subclass for an unavailable profile, always carrying code -12 and a fixed message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public class ProfileNotAvailableException extends MSCException {

    public ProfileNotAvailableException() {
        super(-12, "Profile not available");
    }
}
