/*
 * Writes a motion JPEG by appending each frame's JPEG bytes to one output file. The stream is
 * opened on the first encodeImages call and reused by later calls, so frames keep being appended
 * until release closes it.
 */
package com.dramevik.capturesdk

import java.io.FileOutputStream

/**
 * Makes a capture's video from its JPEG frames: a motion JPEG stream (the frames one after the
 * other) in the configured directory.
 */
class VideoRecordingSettings(
    val encodingOptions: VideoEncodingOptions,
    private val directoryConfig: VideoDirectoryConfig
) {
    private var output: FileOutputStream? = null

    val outputPath: String
        get() = directoryConfig.outputFile.path

    /** Appends each frame to the video, reporting the percentage done after each. */
    fun encodeImages(frames: List<PreviewFrame>, progress: (Int) -> Unit) {
        // The stream is opened on the first call. An empty list then creates the file, reports
        // nothing and divides by nothing.
        val stream = output ?: FileOutputStream(directoryConfig.outputFile).also { output = it }
        frames.forEachIndexed { index, frame ->
            stream.write(frame.file.readBytes())
            // For example, with 3 frames the reports are 33, 66 and 100.
            progress((index + 1) * 100 / frames.size)
        }
    }

    fun release() {
        output?.close()
        // Cleared, so the next encodeImages opens a new stream, which overwrites the file.
        output = null
    }
}
