package com.dramevik.capturesdk

/**
 * Each subclass fixes the runtime type of value, so callers can tell a buffer, image or string
 * entry apart by class.
 */
sealed class SecureElementTerminal(
    val key: Int,
    val value: Any,
): CaptureParameter {
    override fun toString(): String {
        return "key: $key value: $value"
    }
}

/** An engine parameter: the key and value the engine is given (the options factory's name). */
typealias KeyValue = SecureElementTerminal

/** An engine parameter of integer value. */
class IntKeyValue(key: Int, value: Int) : SecureElementTerminal(key, value)
