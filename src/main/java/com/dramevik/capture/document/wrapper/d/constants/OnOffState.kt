package com.dramevik.capture.document.wrapper.d.constants

/**
 * Plain boolean switch where 1 means on and 0 means off.
 */
internal enum class OnOffState(private val code: Int) {
    ON(1), OFF(0);
    fun getCode(): Int = code
}
