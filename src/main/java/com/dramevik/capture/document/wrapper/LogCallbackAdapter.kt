/*
 * Adapts a Kotlin lambda to the engine's MSCLogCallback, passing each level and message through
 * unchanged.
 */
package com.dramevik.capture.document.wrapper

import morpho.urt.msc.models.MSCLogCallback

internal class LogCallbackAdapter(private val callback: (Int, String) -> Unit): MSCLogCallback {
    override fun LogCallback(level: Int, message: String) = callback(level, message)
}
