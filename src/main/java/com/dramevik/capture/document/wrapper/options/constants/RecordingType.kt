/*
 * Two recording kinds, each carrying its own fixed integer code.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class RecordingType(val code: Int) {
    TRACK(65538), CODE(65537);
}
