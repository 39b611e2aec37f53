/*
 * Sealed base for keyed capture parameters, whose subclasses supply typed values such as buffers,
 * images or strings.
 */
package com.dramevik.capturesdk

sealed class SecureElementTerminal(
    val key: Int,
    val value: Any,
): CaptureParameter {
    override fun toString(): String {
        return "key: $key value: $value"
    }
}
