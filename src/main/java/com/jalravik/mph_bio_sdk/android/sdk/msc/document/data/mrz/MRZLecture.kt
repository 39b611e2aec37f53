/*
 * addLine appends at the end. lines is public and mutable, and its element type allows null.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz

/** The lines of a machine readable zone read during a capture, in the order they came. */
class MRZLecture {
    val lines: MutableList<IMRZLine?> = mutableListOf()

    fun addLine(line: IMRZLine) {
        lines.add(line)
    }
}
