/*
 * getEnum returns a name, not a constant. getEnum(0) gives "NOMINAL", and any other code throws
 * ArrayIndexOutOfBoundsException.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** How the document's coded data was read; the engine's code of each is its ordinal. */
enum class CodedMode {
    NOMINAL;

    companion object {
        /** The name of the constant of an engine code; a code that has none throws. */
        @JvmStatic
        fun getEnum(code: Int): String = values()[code].name
    }
}
