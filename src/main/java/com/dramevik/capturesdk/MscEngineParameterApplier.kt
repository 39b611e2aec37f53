/*
 * Forwards capture parameters, callbacks and events to an MSCEngine. apply picks the engine setter
 * that matches the runtime type of a KeyValue's value, and then triggers event 328449 whether or
 * not the parameter was a KeyValue. triggerEvent stores the engine's return code in the
 * ResultHolder passed in, which the caller then reads.
 */
package com.dramevik.capturesdk

import android.util.Log

import kotlin.reflect.KClass
import morpho.urt.msc.models.MSCCallback
import morpho.urt.msc.models.RTBuffer
import morpho.urt.msc.models.RTImage
import morpho.urt.msc.mscengine.MSCEngine

internal class MscEngineParameterApplier internal constructor(
    private val engine: MSCEngine,
) : CaptureCallbacks {
    private val tag = "MscEngine"

    override fun apply(parameter: CaptureParameter) {
        if (parameter is KeyValue) {
            Log.d(tag, "Applying key-value parameter $parameter")
            // Any other value type throws here, before the trigger below, so the engine gets no
            // event for that call.
            when (val value = parameter.value) {
                is Int -> engine.SetInt32Parameter(parameter.key, value)
                is Long -> engine.SetInt64Parameter(parameter.key, value)
                is String -> engine.SetStringParameter(parameter.key, value)
                is RTBuffer -> engine.SetBufferParameter(parameter.key, value)
                is RTImage -> engine.SetImageParameter(parameter.key, value)
                else -> throw IllegalArgumentException("Parameter type is not supported")
            }
        }
        // Signal the engine that the parameters are ready
        engine.TriggerEvent(328449)
    }

    override fun applyCaptureParameter(parameter: CaptureParameter) = apply(parameter)

    /**
     * The type argument is never consulted; the value is always read as a 32-bit integer.
     */
    override fun getParameter(key: Int, type: KClass<IntParameter>): IntParameter =
        IntParameter(engine.GetInt32Parameter(key))

    override fun registerCallback(callback: RequestCallback) {
        // The callback is registered under its requestCode, and the engine invokes the lambda
        // later.
        engine.RegisterCallback(callback.requestCode, MSCCallback { callback.callback() })
    }

    override fun triggerEvent(result: ResultHolder) {
        // Callers must read result only after this call, since ResultHolder.result throws until it
        // is assigned.
        result.result = engine.TriggerEvent(result.code)
    }
}
