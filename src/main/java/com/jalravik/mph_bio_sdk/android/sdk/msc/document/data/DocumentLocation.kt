/*
 * Unlike the name-returning lookups next to it, getEnum returns the constant itself. So 1 gives
 * DOC_FULL and 2 gives null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** Which part of a document a capture shows; the engine's code of each is its ordinal. */
enum class DocumentLocation {
    UNKNOWN,
    DOC_FULL;

    companion object {
        /** The location of an engine code, null for a code that has none. */
        @JvmStatic
        fun getEnum(code: Int): DocumentLocation? = values().getOrNull(code)
    }
}
