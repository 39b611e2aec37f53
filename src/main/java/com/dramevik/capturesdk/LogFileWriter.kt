/*
 * Moves log lines from the queue to the collector on its own thread.
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.diagnostic.debug.URTDataCollector
import java.util.concurrent.BlockingQueue

/** Writes the engine's log lines, as they are queued, to the diagnostic session until interrupted. */
class LogFileWriter(
    private val queue: BlockingQueue<String>,
    private val collector: URTDataCollector
) : Thread("LogFileWriter") {
    override fun run() {
        try {
            while (!isInterrupted) {
                // take blocks until a line arrives. An interrupt while it waits throws
                // InterruptedException, which ends run quietly.
                collector.updateMscLogs(queue.take())
            }
        } catch (e: InterruptedException) {
            // interrupted: the capture handler is destroyed
        }
    }
}
