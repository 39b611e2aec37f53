package com.dramevik.capture.document.wrapper.d.constants

/**
 * Recording kind passed to the engine by code.
 */
internal enum class RecordingType(private val code: Int) {
    TRACK(65538), CODE(65537);
    fun getCode(): Int = code
}
