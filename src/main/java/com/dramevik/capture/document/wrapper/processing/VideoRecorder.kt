/*
 * Routes recording calls to an image collector and a video processor. setState configures both,
 * while start, setImage and stop go to the collector, and awaitResult turns the collected images
 * into a video file. The result is either a success holding the file name or a failure holding the
 * exception.
 */
package com.dramevik.capture.document.wrapper.processing

import com.dramevik.capture.document.wrapper.processing.collector.ImageCollector
import com.dramevik.capture.document.wrapper.processing.VideoProcessor
import morpho.urt.msc.models.RTImage
import java.io.FileNotFoundException

/**
 * State machine for handling the flow for video recording.
 *
 * @property imageCollector Handles images collection.
 * @property generating Indicates if a video is being created.
 * @property videoCreator Handles the creation of the video.
 */
class VideoRecorder(
  private val imageCollector: ImageCollector,
  private val videoCreator: VideoProcessor
) : DocumentController {
  private var generating = false

  override fun setState(options: VideoRecordingOptions) {
    imageCollector.setState(options)
    videoCreator.setState(options)
  }

  override fun start() {
    imageCollector.start()
  }

  override fun setImage(frame: RTImage) {
    imageCollector.setImage(frame)
  }

  override fun stop() {
    imageCollector.stop()
  }

  override suspend fun awaitResult(): VideoCaptureResult {
    // While a video is being generated, another call gets a failure instead of starting a second
    // run.
    if (!generating) {
      val videoFile = try {
        VideoCaptureSuccess(generateVideoFile())
      } catch (exc: VideoCreationException) {
        VideoCaptureFailure(exc)
      }
      return videoFile
    }

    return VideoCaptureFailure(VideoFileMissingException())
  }

  private fun generateVideoFile(): String {
    val images = imageCollector.getImages()
    // Set after the images are taken and cleared in finally, so the flag covers only the encoding.
    generating = true
    return try {
      "Received ${images.size} to generate video"
      videoCreator.processPages(images) { progress ->
        "Video generation progress $progress"
      }
      videoCreator.getName()
    } catch (notFEx: FileNotFoundException) {
      throw VideoFileMissingException()
    } catch (ex: Exception) {
      throw VideoProcessingException(ex.message ?: "Unknown error.")
    } finally {
      // Runs on success and failure alike: the processor is released and the collected images are
      // dropped, so each call starts from an empty collection.
      generating = false
      videoCreator.reset()
      imageCollector.clear()
    }
  }
}
