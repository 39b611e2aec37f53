/*
 * LkmsCore also throws this for an unreadable stored licence and for server refusals.
 */
package com.jalravik.lkms.android.sdk.lkms_core.exceptions;

/**
 * The licence is missing, expired or lacks the feature asked for.
 */
public class LkmsInvalidLicenseException extends LkmsException {
    public LkmsInvalidLicenseException(String message) {
        super(message);
    }
}
