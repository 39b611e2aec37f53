package com.dramevik.capturesdk;

/**
 * What the diagnostic data collector does for a capture: its session and the images kept in it.
 */
public interface ExtensionMarker {
    /** Starts a diagnostic session, if a debug option is on. */
    void startCollectingSession();

    /** Stores the images in the session, if the debug options keep captured images. */
    void storeImages(com.jalravik.mph_bio_sdk.android.sdk.msc.data.results.IImage... images);
}
