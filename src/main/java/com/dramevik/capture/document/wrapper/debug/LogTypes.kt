package com.dramevik.capture.document.wrapper.debug

/** Whether the engine's low-level log is written. */
enum class LogEnable { ENABLE, DISABLE }

/** Whether each session's log goes to its own folder, or only the last session's is kept. */
enum class StoringType { MULTI_SESSION, LAST_SESSION_ONLY }

/** Where the engine's low-level log lines are written. */
internal interface LogWriter {
    fun open()

    fun write(message: String)

    fun close()
}
