/*
 * Writes metadata bytes to Metadata.data in the current session directory; the name is fixed, so
 * every call targets the same file.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import com.dramevik.capturesdk.CaptureUtils
import java.io.File

internal class StoreMetadataAction(
    private val collector: URTDataCollector,
    private val data: ByteArray
) : () -> Unit {
    override fun invoke() {
        File(collector.sessionStorage.sessionDirectoryFile, "Metadata.data").also { file ->
            CaptureUtils.writeBytesToFile(file, data)
        }
    }
}
