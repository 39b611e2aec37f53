/*
 * ISO_19794_2 is the only format, with valueURT 0.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger

/** The formats of finger templates, with the matcher's code of each. */
enum class MorphoFingerTemplateFormat(val valueURT: Int) {
    ISO_19794_2(0)
}
