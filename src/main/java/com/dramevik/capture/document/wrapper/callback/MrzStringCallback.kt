package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.MSCCallback
import com.dramevik.capture.document.wrapper.MscEngineWrapper
import com.dramevik.capture.document.wrapper.msc.constants.CallbackCode
import com.dramevik.capture.document.wrapper.callback.image.StringKey

internal class MrzStringCallback(
    private val aggregator: DocumentCaptureListener,
    private val mscEngineWrapper: MscEngineWrapper
): MSCCallback(CallbackCode.STRING_CODED) {

    /**
     * Runs the block only when the receiver label contains the MRZLine marker, so any other label
     * is ignored.
     */
    private fun String.runIfMrzLine(function: () -> Unit) {
        if (this.contains("MRZLine"))
            function.invoke()
    }

    override fun Callback() {
        // Both parameters are asserted non-null before the label is checked, so a missing value
        // throws even for labels that are not MRZ lines.
        val label = mscEngineWrapper.getStringParameter(StringKey.LABEL.code)!!
        val mrzValue = mscEngineWrapper.getStringParameter(StringKey.MRZ_STRING.code)!!

        label.runIfMrzLine {
            // Progress is the label with the marker removed, so MRZLine2 gives 2, and a
            // non-numeric remainder throws NumberFormatException.
            val progress = label.replace("MRZLine", "").toInt()
            aggregator.onProgress(mrzValue, progress)
            if (progress >= 3) {
                aggregator.onCaptureReset()
            }
        }
    }
}
