/*
 * Handles the engine's buffer callback. It reads the current buffer from the engine wrapper and
 * hands the listener both the raw bytes and the same bytes decoded as UTF-8 text.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode
import com.dramevik.capture.document.wrapper.image.BufferKey
import morpho.urt.msc.models.RTBuffer

internal class BufferCallback(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper
): MSCCallback(CallbackCode.BUFFER_CODED) {

    override fun Callback() {
        mscEngineWrapper.getStringParameter(BufferKey.LABEL.code)
        // The non-null assertion throws if the engine has no buffer set when this callback fires.
        val buffer: RTBuffer = mscEngineWrapper.getBufferParameter(BufferKey.BUFFER.code)!!
        val value = String(buffer.data, Charsets.UTF_8)
        aggregator.onImageData(buffer.data, value)
    }
}
