/*
 * Forwards each MRZ line the engine recognises, together with its line number, to the listener's
 * onProgress.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.engine.constants.EventType
import com.dramevik.capture.document.wrapper.callback.image.MrzKey

internal class MrzHandler(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper,
) : EventHandler(EventType.MRZ_LINE) {
    override fun Callback() {
        // The !! throws NullPointerException if the engine has no line text, so onProgress is
        // never called with null.
        val line = mscEngineWrapper.getStringParameter(MrzKey.MRZ_LINE.code)!!

        val lineNum = mscEngineWrapper.getInt32Parameter(MrzKey.MRZ_LINENUM.code)

        val consAnk = mscEngineWrapper.getInt32Parameter(MrzKey.MRZ_CONSORANK.code)

        // The line and its number are passed exactly as read, with no range check on the number.
        aggregator.onProgress(line, lineNum)
    }
}
