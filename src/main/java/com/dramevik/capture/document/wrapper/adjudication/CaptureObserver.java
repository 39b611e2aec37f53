package com.dramevik.capture.document.wrapper.adjudication;

import android.content.pm.PackageManager;

import com.dramevik.capture.document.analytics.event.EsfRead;
import com.dramevik.capture.document.wrapper.CaptureManager;
import com.dramevik.capture.document.wrapper.image.DocumentImage2;

/**
 * Observer of the capture, notified of capture events, ESF reads and timeouts.
 */
public interface CaptureObserver {
    void onEsfRead(EsfRead esfRead);

    void setCaptureManager(CaptureManager captureManager);

    /**
     * May throw PackageManager.NameNotFoundException, so callers must handle it when forwarding
     * capture events.
     */
    void onCaptureEvent(DocumentImage2 image) throws PackageManager.NameNotFoundException;

    void onTimeout();
}
