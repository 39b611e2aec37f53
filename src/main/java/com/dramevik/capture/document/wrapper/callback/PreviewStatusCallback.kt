/*
 * Maps the engine's preview status to the preview listener: -1 and 0 mean the preview is ready,
 * and any other value is passed to onPreviewException as the error code.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.PreviewListener
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode

internal class PreviewStatusCallback(
    private val listener: PreviewListener,
    private val mscEngineWrapper: MscEngineWrapper
): MSCCallback(CallbackCode.PREVIEW_STATUS) {

    override fun Callback() {
        // engine parameter id of the preview status
        val status = mscEngineWrapper.getInt32Parameter(262403)
        when(status) {
            -1, 0 -> listener.onPreviewReady()
            else -> listener.onPreviewException(status)
        }
    }
}
