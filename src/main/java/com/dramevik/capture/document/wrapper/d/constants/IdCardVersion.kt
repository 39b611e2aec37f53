package com.dramevik.capture.document.wrapper.d.constants

/**
 * Card format version passed by code, from 0 for ID up to 3.
 */
internal enum class IdCardVersion(private val code: Int) {
    ID(0), ID1(1), ID2(2), ID3(3);

    fun getCode(): Int = code
}
