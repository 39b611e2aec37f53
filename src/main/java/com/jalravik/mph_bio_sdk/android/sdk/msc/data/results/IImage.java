/*
 * Contract for a captured image: a raw pixel buffer with stride, width, height, color space and
 * resolution, plus location and modality from IBiometricInfo, and export to JPEG.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results;

import com.jalravik.mph_bio_sdk.android.sdk.common.image.ColorSpace;
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.IBiometricInfo;

/** A captured biometric image: its pixels, their layout, its quality and where it comes from. */
public interface IImage extends IBiometricInfo {
    byte[] getBuffer();

    int getStride();

    long getWidth();

    long getHeight();

    ColorSpace getColorSpace();

    float getResolution();

    int getImageQuality();

    /**
     * Quality and source are the only values with setters, so they are the only ones that can
     * change after the image exists.
     */
    void setImageQuality(int imageQuality);

    String getLabel();

    ImageSource getSource();

    void setSource(ImageSource imageSource);

    com.jalravik.rt.MorphoLite.Image getImage();

    /** The image as JPEG. */
    byte[] toJPEG();

    /** The image as JPEG of the given quality (0 to 1). */
    byte[] toJPEG(float quality);
}
