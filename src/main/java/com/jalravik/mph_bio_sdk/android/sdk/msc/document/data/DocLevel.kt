/*
 * getEnum(0) gives the string "VERY_LOW", and any other code throws. IMRZLine holds the constant
 * itself, which may be null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data

/** The quality level the engine gives a captured document; the engine's code of each is its ordinal. */
enum class DocLevel {
    VERY_LOW;

    companion object {
        /** The name of the constant of an engine code; a code that has none throws. */
        @JvmStatic
        fun getEnum(code: Int): String = values()[code].name
    }
}
