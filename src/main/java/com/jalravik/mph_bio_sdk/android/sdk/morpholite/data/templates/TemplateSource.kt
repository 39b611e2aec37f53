/*
 * MorphoTemplate starts every template at UNKNOWN.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates

/** Where the image a template was extracted from comes from. */
enum class TemplateSource {
    CAMERA,
    ID_DOCUMENT,
    UNKNOWN
}
