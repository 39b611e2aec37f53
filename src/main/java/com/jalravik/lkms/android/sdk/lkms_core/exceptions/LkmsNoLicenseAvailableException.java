/*
 * LkmsCore.getLicense throws it when nothing is stored, so validateLicense does too.
 */
package com.jalravik.lkms.android.sdk.lkms_core.exceptions;

/**
 * No licence is stored on this device.
 */
public class LkmsNoLicenseAvailableException extends LkmsException {
    public LkmsNoLicenseAvailableException(String message) {
        super(message);
    }
}
