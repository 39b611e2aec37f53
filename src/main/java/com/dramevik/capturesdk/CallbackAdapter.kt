/*
 * Wraps a Kotlin lambda so the engine's Callback() runs it.
 */
package com.dramevik.capturesdk

import morpho.urt.msc.models.MSCCallback

internal class CallbackAdapter(private val callback: () -> Unit) : MSCCallback {
    override fun Callback() {
        callback()
    }
}
