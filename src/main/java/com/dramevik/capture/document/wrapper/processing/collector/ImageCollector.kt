/*
 * Keeps preview frames as numbered JPEG files while collecting is on. start and stop switch
 * collecting on and off, and setState picks the compression rate used by later writes. setImage,
 * getImages and clear share one lock, so a reader never sees an entry whose file is still being
 * written.
 */
package com.dramevik.capture.document.wrapper.processing.collector

import com.dramevik.capture.document.wrapper.processing.VideoRecordingOptions
import com.dramevik.capture.document.wrapper.toJpegBytes
import java.io.File
import morpho.urt.msc.models.RTImage

/** A preview frame kept for the video, as a JPEG file. */
class ImageCollectorItem(val file: File)

/** Keeps the preview frames given while it is started, as JPEG files in the session's directory. */
class ImageCollector(private val directory: File) {
    private var options = VideoRecordingOptions()
    private var collecting = false
    private val images = mutableListOf<ImageCollectorItem>()

    fun setState(options: VideoRecordingOptions) {
        this.options = options
    }

    fun start() {
        collecting = true
    }

    fun stop() {
        collecting = false
    }

    @Synchronized
    fun setImage(frame: RTImage) {
        if (collecting) {
            // The name comes from the list size, so frames are frame_0.jpg, frame_1.jpg and so on;
            // after clear the numbering restarts and overwrites the files already on disk.
            val file = File(directory, "frame_${images.size}.jpg")
            // The file is written before the entry is added, so a failed write throws and lists
            // nothing.
            file.writeBytes(frame.toJpegBytes(options.compressionRate))
            images.add(ImageCollectorItem(file))
        }
    }

    @Synchronized
    fun getImages(): List<ImageCollectorItem> = images.toList()

    @Synchronized
    fun clear() {
        // Only the list is emptied; the JPEG files stay in the directory.
        images.clear()
    }
}
