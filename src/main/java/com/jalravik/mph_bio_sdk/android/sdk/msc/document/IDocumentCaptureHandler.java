/*
 * Document capture: the base handler with its options narrowed to IDocumentCaptureOptions, plus
 * setters for result, barcode, feedback, tracking and video listeners. It does not extend
 * IBioCaptureHandler, so it has no CR2D listener.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document;

import com.jalravik.mph_bio_sdk.android.sdk.msc.ICaptureHandler;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.VideoRecordingReadyForGenerationListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.IDocumentCaptureOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.BarcodeListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.BarcodeRawDataListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureFeedbackListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureListener;
import com.jalravik.mph_bio_sdk.android.sdk.msc.document.listeners.DocumentCaptureTrackingListener;

/** A document capture (MRZ, barcode, document image) and its listeners. */
public interface IDocumentCaptureHandler extends ICaptureHandler {
    /**
     * A covariant override, so callers holding this interface get document options without a cast.
     */
    @Override
    IDocumentCaptureOptions getCaptureOptions();

    void setDocumentCaptureListener(DocumentCaptureListener listener);

    void setBarcodeListener(BarcodeListener listener);

    /**
     * setBarcodeListener is overloaded by parameter type, so a bare null argument is ambiguous and
     * needs a cast to pick one.
     */
    void setBarcodeListener(BarcodeRawDataListener listener);

    void setDocCaptureFeedbackListener(DocumentCaptureFeedbackListener listener);

    void setDocumentTrackingListener(DocumentCaptureTrackingListener listener);

    void setVideoRecordingReadyForGenerationListener(VideoRecordingReadyForGenerationListener listener);
}
