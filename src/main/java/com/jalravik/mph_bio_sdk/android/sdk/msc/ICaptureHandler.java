/*
 * Control calls every capture handler shares: read the options and the current
 * CaptureHandlerStatus, run preview and capture, and switch camera, torch and overlay during a
 * session. startPreview reports through its PreviewStatusListener and declares no checked
 * exception, while every other control call can throw MSCException, so callers must handle it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc;

import com.dramevik.smartsdk.capture.PreviewStatusListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Camera;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.CaptureHandlerStatus;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Overlay;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Torch;
import com.jalravik.mph_bio_sdk.android.sdk.msc.error.exceptions.MSCException;

/** A capture through the engine: its preview, the capture itself and its options. */
public interface ICaptureHandler {
    /**
     * IDocumentCaptureHandler narrows this return type to IDocumentCaptureOptions.
     */
    ICaptureOptions getCaptureOptions();

    CaptureHandlerStatus getCaptureStatus();

    void startPreview(PreviewStatusListener previewStatusListener);

    void stopPreview() throws MSCException;

    void startCapture() throws MSCException;

    void stopCapture() throws MSCException;

    void forceCapture() throws MSCException;

    void switchCamera(Camera camera) throws MSCException;

    void setTorch(Torch torch) throws MSCException;

    void setOverlay(Overlay overlay) throws MSCException;

    void destroy() throws MSCException;
}
