/*
 * Reads replay settings from SharedPreferences and holds at most one open FileContainer for
 * replay. openReplay needs a non-blank REPLAY_FILENAME and closes any earlier container before
 * opening the new one. close releases the current container but keeps the reference.
 */
package com.dramevik.capture.document.wrapper.debug

import android.content.SharedPreferences
import com.dramevik.capture.document.wrapper.error.MscErrorType
import com.dramevik.capture.document.wrapper.error.MscException
import com.dramevik.capture.document.wrapper.toSdkError
import morpho.rt.rtv.FileContainer

internal class ReplayController(
    private val sharedPreferences: SharedPreferences
) {

    private var replayFile: FileContainer? = null

    val isMockEnabled: Boolean
        get() = sharedPreferences.getBoolean("MSC_MOCK", false)

    @Throws(MscException::class)
    fun openReplay() {
        val filename = sharedPreferences.getString("REPLAY_FILENAME", null)
        // A null, empty or whitespace-only name raises the PARAMETER_NOT_SET error, and any
        // existing container is left untouched.
        if (filename.isNullOrBlank()) {
            throw toSdkError(MscErrorType.PARAMETER_NOT_SET.code)
        }
        replayFile?.Close()
        replayFile = FileContainer(filename, true, true)
    }

    fun getReplayFile(): FileContainer? {
        return replayFile
    }

    fun close() {
        replayFile?.Close()
    }
}
