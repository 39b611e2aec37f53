/*
 * Writes a post-mortem RTV file in one call: it creates a container named after the capture mode
 * with a postMortem suffix, passes its handle to the engine, triggers two events in turn and then
 * closes it.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import morpho.urt.msc.mscengine.MSCEngine

internal class StartRecordingRtvPostMortemFileAction(
    private val collector: URTDataCollector,
    private val mscEngine: MSCEngine
) : () -> Unit {

    override fun invoke() {
        collector.rtvPostmortemRecordFile =
            collector.sessionStorage.createFileContainer("${collector.captureMode}-postMortem.rtv")
        mscEngine.SetPointerParameter(
            196870,
            collector.rtvPostmortemRecordFile.nativeHandle
        )
        mscEngine.TriggerEvent(327939)
        mscEngine.TriggerEvent(327941)
        // Closed here, unlike the regular recording, whose container stays open until the stop
        // action runs.
        collector.rtvPostmortemRecordFile.Close()
    }
}
