/*
 * Holds debug output settings: logging on by default, only the last session kept, and a data
 * folder under external storage.
 */
package com.dramevik.capture.document.wrapper.debug

import android.os.Environment

data class DebugDataSettings(
    val log: LogEnable = LogEnable.ENABLE,
    val storingType: StoringType = StoringType.LAST_SESSION_ONLY,
    val dataDirectoryPath: String = "${Environment.getExternalStorageDirectory()}/DocumentCaptureSDK_debug_data/"
) {

    /**
     * Lists all three fields by name.
     */
    override fun toString(): String {
        return "DebugDataSettings(log=$log, storingType=$storingType, dataDirectoryPath=$dataDirectoryPath)"
    }
}
