/*
 * Names the capture's output file, capture.mjpeg, inside the directory.
 */
package com.dramevik.capturesdk

import java.io.File

/** Where a capture's video is written. */
data class VideoDirectoryConfig(val directory: File) {
    val outputFile: File
        get() = File(directory, "capture.mjpeg")
}
