/*
 * Adds result and tracking listener setters to the bio handler, plus timeToUnlock. Because
 * timeToUnlock returns a boxed Long, callers must check it for null before they unbox it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureResultListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceCaptureTrackingListener;

/** A face capture with liveness, its result and tracking listeners. */
public interface IFaceCaptureHandler extends IBioCaptureHandler {
    void setFaceCaptureResultListener(FaceCaptureResultListener listener);

    void setFaceTrackingListener(FaceCaptureTrackingListener listener);

    /** How long (ms) a new capture must wait after too many attempts, null when it need not. */
    Long timeToUnlock();
}
