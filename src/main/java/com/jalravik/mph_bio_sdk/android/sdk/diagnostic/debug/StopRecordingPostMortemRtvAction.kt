/*
 * Stops post-mortem RTV recording by triggering one engine event; no collector state is read or
 * changed.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import morpho.urt.msc.mscengine.MSCEngine

internal class StopRecordingPostMortemRtvAction(private val mscEngine: MSCEngine) : () -> Unit {
    override fun invoke() {
        mscEngine.TriggerEvent(327940)
    }
}
