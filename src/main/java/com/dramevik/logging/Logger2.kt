package com.dramevik.logging

/**
 * The library's log under the name that its buffer and network classes use (also as
 * `Logger2.instance`); it writes through [Logger].
 */
internal object Logger2 {
    val instance: Logger get() = Logger

    fun debug(message: String) = Logger.debug(message)
    fun error(message: String) = Logger.error(message)
    fun info(message: String) = Logger.info(message)
}
