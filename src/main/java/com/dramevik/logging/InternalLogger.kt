/*
 * Forwards the library's log calls to Logger.
 */
package com.dramevik.logging

/**
 * The library's log under the name that its buffer and network classes use (also as
 * `InternalLogger.instance`); it writes through [Logger].
 */
internal object InternalLogger {
    /**
     * Returns the Logger object itself rather than a wrapper.
     */
    val instance: Logger get() = Logger

    fun debug(message: String) = Logger.debug(message)
    fun error(message: String) = Logger.error(message)
    fun info(message: String) = Logger.info(message)
}
