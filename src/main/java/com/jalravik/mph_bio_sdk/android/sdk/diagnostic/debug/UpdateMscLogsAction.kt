/*
 * Appends one log line, encoded as UTF-8, to the collector's mscLogsFile, opening the file in
 * append mode on each call; no newline is added, so each line must carry its own.
 */
package com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug

import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets

internal class UpdateMscLogsAction(
    private val collector: URTDataCollector,
    private val logLine: String
) : () -> Unit {
    override fun invoke() {
        val outputStream = FileOutputStream(collector.mscLogsFile, true)
        OutputStreamWriter(outputStream, StandardCharsets.UTF_8).apply {
            append(logLine)
            close()
        }
        outputStream.flush()
        outputStream.close()
    }
}
