/*
 * Applies each given capture parameter to the engine, then suspends until the engine answers a
 * triggered event and reads a status parameter to decide whether the preview is available. The
 * callback is registered before the event is triggered, so a reply to that event has a listener.
 * The whole wait is bounded by a timeout.
 */
package com.dramevik.smartsdk.capture.msc

import com.dramevik.capturesdk.CameraPreviewUnavailableException
import com.dramevik.capturesdk.CaptureCallbacks
import com.dramevik.capturesdk.CaptureParameter
import com.dramevik.capturesdk.IntParameter
import com.dramevik.capturesdk.RequestCallback
import com.dramevik.capturesdk.ResultHolder

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.cancel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

internal class MscCameraPreview(
    private val engine: CaptureCallbacks
) {
    /**
     * Milliseconds, as withTimeout takes them; if no callback resumes within 3000 ms, initialize
     * throws TimeoutCancellationException.
     */
    private val timeOutValue = 3000L

    suspend fun initialize(parameters: List<CaptureParameter>) {
        withTimeout(timeOutValue) {
            suspendCancellableCoroutine<Unit> { cont ->
                parameters.forEach { engine.applyCaptureParameter(it) }
                // Once the engine calls back, read the preview status parameter and finish with it
                val requestCallback = RequestCallback(262403) {
                    val param = engine.getParameter(196610, IntParameter::class)
                    // Zero resumes normally; any other value makes initialize throw
                    // CameraPreviewUnavailableException.
                    if (param.value == 0) {
                        cont.resume(Unit)
                    } else {
                        cont.resumeWithException(CameraPreviewUnavailableException())
                    }
                }
                engine.registerCallback(requestCallback)

                // Cancel the timeout scope together with the continuation
                cont.invokeOnCancellation { this@withTimeout.cancel() }

                engine.triggerEvent(ResultHolder(328451))
            }
        }
    }
}
