/*
 * Deletes the file behind each collected preview, then empties the previews list.
 */
package com.dramevik.smartsdk.video

import com.dramevik.capturesdk.PreviewFrameCollector

private suspend fun PreviewFrameCollector.removeCollection() {
    previews.forEach {
        val deleteResult = it.file.delete()

        "Deleting file ${it.file.path}: $deleteResult"

    }
    previews.clear()
}
