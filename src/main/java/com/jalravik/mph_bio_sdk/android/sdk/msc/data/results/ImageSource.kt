/*
 * Exposed through IImage's getSource and setSource.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data.results

/** Where a captured image comes from. */
enum class ImageSource {
    UNKNOWN,
    CAMERA,
    ID_DOCUMENT
}
