/*
 * Wraps a String under an integer key as a SecureElementTerminal capture parameter.
 */
package com.dramevik.capturesdk

class StringValue(
    key: Int,
    value: String
): SecureElementTerminal(key,value)
