/*
 * Gates every queue operation on the LogEnable setting; when it is not ENABLE the queue is never
 * created and start, stop and log do nothing.
 */
package com.dramevik.capture.document.wrapper.debug

internal class DebugLogger(private val fileSaver: LogWriter, private val logEnable: LogEnable) {

    /**
     * Assigned only when logging is enabled; runIfEnabled guards each access so the unassigned
     * property is never read.
     */
    private lateinit var logsToFile: AsyncLogQueue

    init {
        runIfEnabled {
            logsToFile = AsyncLogQueue(fileSaver)
        }
    }

    fun start() {
        runIfEnabled {
            logsToFile.startLogging()
        }
    }

    fun stop() {
        runIfEnabled {
            logsToFile.stopLogging()
        }
    }

    fun log(message: String) {
        runIfEnabled {
            logsToFile.enqueue(message)
        }
    }

    private fun runIfEnabled(runnable: () -> Unit) {
        if (logEnable == LogEnable.ENABLE) runnable()
    }
}
