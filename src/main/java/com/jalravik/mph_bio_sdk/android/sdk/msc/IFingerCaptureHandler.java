/*
 * Adds only a result listener setter, and getCaptureOptions stays typed as ICaptureOptions, unlike
 * in the document handler.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FingerCaptureResultListener;

/** A finger capture and its result listener. */
public interface IFingerCaptureHandler extends IBioCaptureHandler {
    void setFingerCaptureResultListener(FingerCaptureResultListener listener);
}
