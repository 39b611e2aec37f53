/*
 * Width, height and stride describe the layout of getBuffer's bytes. setBuffer declares Exception,
 * so callers must handle it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.common.image;

/** A raw image: its pixels, their layout and the resolution it was taken at. */
public interface Image {
    int width();

    int height();

    int stride();

    float resolutionDPI();

    ColorSpace colorSpace();

    byte[] getBuffer();

    void setBuffer(byte[] value) throws Exception;
}
