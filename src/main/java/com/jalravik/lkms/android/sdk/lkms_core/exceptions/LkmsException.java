/*
 * The base of the licence exceptions. The two-argument constructor keeps the cause, as LkmsCore
 * and BioSdkLicenceAsyncTask use it.
 */
package com.jalravik.lkms.android.sdk.lkms_core.exceptions;

/**
 * A licence operation failed: no licence, an invalid one, or a refusal of the licence server.
 */
public class LkmsException extends Exception {
    public LkmsException(String message) {
        super(message);
    }

    public LkmsException(String message, Throwable cause) {
        super(message, cause);
    }
}
