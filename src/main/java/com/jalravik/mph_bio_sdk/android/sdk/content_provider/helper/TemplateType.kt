/*
 * Three kinds; UNKNOWN stands beside FACE and FINGER.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper

/** The kind of template a row of the store holds. */
enum class TemplateType {
    FACE,
    FINGER,
    UNKNOWN
}
