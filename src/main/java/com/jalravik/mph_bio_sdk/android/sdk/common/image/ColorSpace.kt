/*
 * Ten constants covering greyscale, RGB-family and YUV-family pixel layouts.
 */
package com.jalravik.mph_bio_sdk.android.sdk.common.image

/** The pixel formats of the SDK's images. */
enum class ColorSpace {
    Y8,
    Y16LE,
    A8Y8,
    BGR24,
    RGB24,
    RGBA32,
    AYUV444,
    YUV444,
    NV12,
    NV21
}
