/*
 * A mutable IMRZLine. Each new line starts with empty text, line number 0, type 0 and no DocLevel.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.mrz

import com.jalravik.mph_bio_sdk.android.sdk.msc.document.data.DocLevel

/** A line of a machine readable zone, filled as the engine reports it. */
class MRZLine : IMRZLine {
    override var text: String = ""
    override var lineNumber: Int = 0
    override var type: Int = 0
    override var docLevel: DocLevel? = null
}
