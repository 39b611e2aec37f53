/*
 * Defines the error for an unavailable camera preview, as MSCException code -17 with a fixed
 * message.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

public final class CameraPreviewUnavailableException extends MSCException {
    public CameraPreviewUnavailableException() {
        super(-17, "Camera preview is not available");
    }
}
