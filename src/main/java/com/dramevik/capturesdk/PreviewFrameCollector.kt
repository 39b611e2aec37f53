/*
 * Saves preview frames as numbered JPEG files while collecting is on. Each frame is listed at
 * once, and its file is written by a coroutine on the IO dispatcher. removeCollection cancels
 * pending writes, deletes the files and empties the list.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.video.saveImage
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import morpho.urt.msc.models.RTImage

/**
 * Saves the preview frames of a capture as numbered JPEG files of [directory], while started, for
 * the capture's video.
 */
class PreviewFrameCollector(private val directory: File) {
    /**
     * A copy-on-write list, so frames can be read while saveImage adds to it from another thread.
     */
    val previews: MutableList<PreviewFrame> = CopyOnWriteArrayList()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    private var collecting = false

    /** The frames saved so far, in order. */
    val frames: List<PreviewFrame>
        get() = previews.toList()

    fun start() {
        collecting = true
    }

    fun stop() {
        collecting = false
    }

    /** Saves the frame as JPEG (at most 720 pixels wide), if collecting. */
    fun saveImage(image: RTImage) {
        if (!collecting) return
        // The number is the list size, padded to five digits; for example, the thirteenth frame is
        // frame_00012.jpg.
        val frame = PreviewFrame(File(directory, "frame_%05d.jpg".format(previews.size)))
        previews.add(frame)
        // The entry exists before its file is written, so a file listed in frames may not be
        // complete yet.
        scope.launch { saveImage(image, frame.file) }
    }

    /** Deletes the saved frames. */
    fun removeCollection() {
        // Cancelled before deleting, so pending writes stop before their files are removed.
        scope.coroutineContext.cancelChildren()
        previews.forEach { it.file.delete() }
        previews.clear()
    }
}
