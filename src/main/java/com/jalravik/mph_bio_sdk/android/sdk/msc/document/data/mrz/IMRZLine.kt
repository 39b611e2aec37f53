/*
 * A read-only view of one line. text cannot be null, but docLevel may be.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocLevel

/** A line of a machine readable zone as the engine read it. */
interface IMRZLine {
    val text: String
    val lineNumber: Int
    val type: Int
    val docLevel: DocLevel?
}
