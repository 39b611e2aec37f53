/*
 * On a barcode event, reads the engine's barcode buffer, decodes its bytes as UTF-8 text, and
 * gives both the raw bytes and the text to the listener before signalling that capture is
 * finished.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.image.BufferKey

internal class BarcodeHandler(
        private val aggregator: DocumentCaptureListener,
        private val mscEngineWrapper: MscEngineWrapper,
): EventHandler(EventType.BARCODE) {
    override fun Callback() {

        // The !! throws NullPointerException when the engine returns no barcode buffer, so neither
        // listener call happens in that case.
        val buffer = mscEngineWrapper.getBufferParameter(BufferKey.BARCODE.code)!!

        val text = String(buffer.data, Charsets.UTF_8)

        aggregator.onImageData(buffer.data, text);
        aggregator.onCaptureFinished()
    }
}
