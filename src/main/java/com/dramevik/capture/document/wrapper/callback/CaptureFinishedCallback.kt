/*
 * Registers for the capture-finished code and forwards each such engine event straight to the
 * listener's onCaptureFinished, without reading any engine parameters.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode

internal class CaptureFinishedCallback(
    private val aggregator: DocumentCaptureListener
): MSCCallback(CallbackCode.CAPTURE_FINISHED) {

    override fun Callback() {
        aggregator.onCaptureFinished()
    }

}
