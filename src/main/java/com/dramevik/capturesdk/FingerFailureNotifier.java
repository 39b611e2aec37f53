/*
 * Runnable that reports a failed finger capture to the handler's outer object, always with
 * BAD_CAPTURE_FINGERS and an UNKNOWN biometric location, so no detail of the failing capture is
 * passed on.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler$ResultCallback;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureError;

public class FingerFailureNotifier implements Runnable {

    public final FingerCaptureHandler$ResultCallback handler;

    public FingerFailureNotifier(FingerCaptureHandler$ResultCallback handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.outer.onFailure(CaptureError.BAD_CAPTURE_FINGERS, BiometricLocation.UNKNOWN);
    }
}
