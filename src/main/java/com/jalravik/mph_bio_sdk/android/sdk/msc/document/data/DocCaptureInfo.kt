/*
 * getEnum returns a name string. getEnum(1) gives "DOCUMENT_NOT_DETECTED", while getEnum(2) or
 * getEnum(-1) gives null instead of throwing.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** The engine's feedback during a document capture; the engine's code of each is its ordinal. */
enum class DocCaptureInfo {
    OK,
    DOCUMENT_NOT_DETECTED;

    companion object {
        /** The name of the constant of an engine code, null for a code that has none. */
        @JvmStatic
        fun getEnum(code: Int): String? = values().getOrNull(code)?.name
    }
}
