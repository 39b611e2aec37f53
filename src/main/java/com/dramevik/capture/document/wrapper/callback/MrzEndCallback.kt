/*
 * On the MRZ end event, tells the listener to reset and then to finish, in that order, so the
 * reset is handled before completion.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode

internal class MrzEndCallback(
    private val aggregator: DocumentCaptureListener
): MSCCallback(CallbackCode.MRZ_END) {

    override fun Callback() {
        aggregator.onCaptureReset()
        aggregator.onCaptureFinished()
    }
}
