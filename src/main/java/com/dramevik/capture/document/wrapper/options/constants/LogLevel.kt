/*
 * ERROR is declared second but has code 3, so ordinal and code differ.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class LogLevel(val code: Int) {
    DEBUG(0), ERROR(3), INFO(1), WARNING(2);

}
