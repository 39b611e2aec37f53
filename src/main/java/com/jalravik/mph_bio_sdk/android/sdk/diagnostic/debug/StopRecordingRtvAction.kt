/*
 * Stops RTV recording with one engine event, then closes the container the start action stored;
 * without a prior start, reading the lateinit field throws.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import morpho.urt.msc.mscengine.MSCEngine

internal class StopRecordingRtvAction(
    private val collector: URTDataCollector,
    private val mscEngine: MSCEngine
) : () -> Unit {
    override fun invoke() {
        mscEngine.TriggerEvent(327938)
        collector.rtvRecordFile.Close()
    }
}
