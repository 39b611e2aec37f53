/*
 * Writes face analytics bytes to a numbered file in the session directory and bumps the session's
 * sessionIndex so the next call gets a new name.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import com.dramevik.capturesdk.CaptureUtils
import java.io.File

internal class StoreFaceAnalyticsAction(
    private val collector: URTDataCollector,
    private val data: ByteArray
) : () -> Unit {
    override fun invoke() {
        // The name is built before the increment: with sessionIndex 1 after a session start, this
        // writes Face_Analytics_1.data and leaves the index at 2.
        File(
            collector.sessionStorage.sessionDirectoryFile,
            "Face_Analytics_${collector.sessionStorage.sessionIndex}.data"
        )
            .also { ++collector.sessionStorage.sessionIndex }
            .also { file -> CaptureUtils.writeBytesToFile(file, data) }
    }
}
