/*
 * Document capture settings on top of the shared options: capture mode, acquisition mode, minimum
 * DPI, rectification, a single-shot toggle, compression quality and video recording.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data;

import com.dramevik.plugin.core.features.configuration.document.DocumentCaptureModeConfiguration;
import com.dramevik.plugin.core.features.configuration.document.DocumentMode;
import com.dramevik.smartsdk.video.VideoRecordingOptions;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.ICaptureOptions;

/** The options of a document capture (MRZ, barcode, document image). */
public interface IDocumentCaptureOptions extends ICaptureOptions {
    DocumentMode getDocumentCaptureMode();

    /**
     * The setter takes a DocumentCaptureModeConfiguration but the getter returns a DocumentMode,
     * so the value read back is not the object that was set.
     */
    void setDocumentCaptureMode(DocumentCaptureModeConfiguration configuration);

    AcquisitionMode getDocumentAcquisitionMode();

    void setAcquisitionMode(AcquisitionMode acquisitionMode);

    int getMinDPI();

    void setMinDPI(int minDPI);

    Rectification getRectification();

    void setRectification(Rectification rectification);

    void enableSingleShootCapture();

    void disableSingleShootCapture();

    boolean isSingleShootCaptureEnabled();

    /**
     * This is a boxed Double, so it can be null, unlike the primitive double in the face options.
     */
    Double getImageCompressionQuality();

    void setImageCompressionQuality(Double imageCompressionQuality);

    VideoRecordingOptions getVideoRecordingOptions();

    void setVideoRecordingOptions(VideoRecordingOptions videoRecordingOptions);
}
