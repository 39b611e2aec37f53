/*
 * A subtype of LkmsException, so handlers catching LkmsException also receive it.
 */
package com.jalravik.lkms.android.sdk.lkms_core.exceptions;

/**
 * The licence library's native part could not be loaded.
 */
public class LkmsUnsatisfiedLinkException extends LkmsException {
    public LkmsUnsatisfiedLinkException(String message) {
        super(message);
    }
}
