/*
 * Starts RTV recording by creating a container named after the capture mode, passing its native
 * handle to the engine and triggering an event; StopRecordingRtvAction later closes this
 * container.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import morpho.urt.msc.mscengine.MSCEngine

internal class StartRecordingRtvFileAction(
    private val collector: URTDataCollector,
    private val mscEngine: MSCEngine
) : () -> Unit {
    override fun invoke() {
        collector.rtvRecordFile =
            collector.sessionStorage.createFileContainer("${collector.captureMode}.rtv")
        mscEngine.SetPointerParameter(196869, collector.rtvRecordFile.nativeHandle)
        mscEngine.TriggerEvent(327937)
    }
}
