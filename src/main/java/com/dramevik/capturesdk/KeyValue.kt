/*
 * Pairs an engine key with its value and an optional name.
 */
package com.dramevik.capturesdk

/** An engine parameter: the key and the value the engine is given, and an optional name. */
open class KeyValue(val key: Int, val value: Any, val name: String?) : CaptureParameter {
    /**
     * The name is left out of the text.
     */
    override fun toString(): String = "key: $key value: $value"
}

/** An engine parameter of integer value. */
class IntKeyValue(key: Int, value: Int) : KeyValue(key, value, null)
