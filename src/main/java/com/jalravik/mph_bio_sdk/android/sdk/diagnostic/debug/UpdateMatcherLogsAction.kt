/*
 * Appends raw matcher log bytes to the collector's matcherLogsFile, opening it in append mode and
 * closing it on every call.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import java.io.FileOutputStream

internal class UpdateMatcherLogsAction(
    private val collector: URTDataCollector,
    private val data: ByteArray
) : () -> Unit {
    override fun invoke() {
        FileOutputStream(collector.matcherLogsFile, true).apply {
            write(data)
            flush()
            close()
        }
    }
}
