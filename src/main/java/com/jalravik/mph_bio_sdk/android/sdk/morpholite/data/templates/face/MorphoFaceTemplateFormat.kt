/*
 * MorphoFaceTemplate defaults to MOC.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.face

/** The formats of face templates. */
enum class MorphoFaceTemplateFormat {
    MOC
}
