/*
 * Settings for a video recording; the encoder reads its width, height and frame rate.
 */
package com.dramevik.capture.document.wrapper.processing

data class VideoRecordingOptions(
  val height: Int = 720,
  val width: Int = 1280,
  val bitrate: Int = 2000 * 1000,
  val frameRate: Int = 25,
  val keyFrameInterval: Int = 15,
  val mimeType: String = "video/avc",
  val compressionRate: Int = 95
)
