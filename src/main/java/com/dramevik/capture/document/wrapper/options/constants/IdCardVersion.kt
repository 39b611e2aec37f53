/*
 * Codes 0 to 3 follow the declaration order, so each code equals its ordinal.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class IdCardVersion(val code: Int) {
    ID(0), ID1(1), ID2(2), ID3(3);

}
