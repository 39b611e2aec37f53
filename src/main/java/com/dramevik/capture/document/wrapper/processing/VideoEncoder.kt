/*
 * Encodes a list of collected page images into an MP4 file with MediaCodec and MediaMuxer, both
 * obtained from the media provider, which must be a FileVideoRecorder. processPages starts the
 * codec and renders each page into the frame feeder with a timestamp derived from the frame rate.
 * Between frames it drains encoded output into the muxer, and a final drain signals end of stream
 * and writes what remains. reset releases the codec, muxer and feeder and sets a flag, so the next
 * processPages builds them again for the same output path.
 */
package com.dramevik.capture.document.wrapper.processing

import android.media.MediaCodec
import android.media.MediaMuxer
import com.dramevik.capture.document.wrapper.processing.collector.ImageCollectorItem
import com.dramevik.capture.document.wrapper.processing.frame.FrameSink
import java.util.concurrent.TimeUnit
import kotlin.Unit
import com.dramevik.capture.document.wrapper.processing.MediaProvider
import com.dramevik.capture.document.wrapper.processing.VideoProcessor

/**
 * Microseconds to wait for an output buffer in each dequeue call, which is half a second.
 */
private const val DEQUEUE_TIMEOUT = 500000L
/**
 * Creates a video from several [ImageCollectorItem] objects.
 */
class VideoEncoder(
  private val configuration: VideoRecordingOptions,
  private val mediaProvider: MediaProvider
) : VideoProcessor {
  private var mediaCodec: MediaCodec
  private val bufferInfo: MediaCodec.BufferInfo
  private var frameFeeder: FrameSink
  private val outputPath: String
  private var muxer: MediaMuxer
  private var videoConfig = configuration
  private var presentationTimeUs = 0L
  // Set by reset, which releases the codec, its input surface and the muxer; the next video makes new ones.
  private var released = false

  init {
    // The cast throws if the provider is any other kind; after it, Kotlin smart-casts the provider
    // for the rest of the block.
    mediaProvider as FileVideoRecorder
    try {
      mediaCodec = mediaProvider.createCodec(mediaProvider.codecInfo.name)
      bufferInfo = mediaProvider.createBufferInfo()
      mediaCodec.configure(mediaProvider.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
    } catch (exc: Exception) {
      // Codec creation and configuration errors surface as VideoProcessingException carrying the
      // cause's text.
      throw VideoProcessingException("$exc: Unable to create MediaCodec")
    }
    frameFeeder = mediaProvider.createFrameFeeder(
      mediaCodec, videoConfig.width, videoConfig.height
    )
    // Must be assigned before the muxer below is created, because getName returns this path.
    outputPath = mediaProvider.outputPath
    muxer = mediaProvider.createMuxer(getName(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
  }

  private fun drainEncoder(endOfStream: Boolean) {
    if (endOfStream) {
      mediaCodec.signalEndOfInputStream()
    }

    // Starts at 0 on each call and is replaced by the index that addTrack returns on a format
    // change.
    var trackIndex = 0
    while (true) {
      val encoderStatus: Int = mediaCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT)
      if (encoderStatus >= 0) {
        val encodedData = mediaCodec.getOutputBuffer(encoderStatus)
          ?: throw VideoProcessingException("Cannot retrieve encoded buffer with index $encoderStatus")

        // The codec's timestamp is overwritten by a counter that advances one frame per written
        // buffer; e.g. at 25 fps each step is 1000000 / 25 = 40000 µs, and at 30 fps integer
        // division gives 33333.
        bufferInfo.presentationTimeUs = presentationTimeUs
        muxer.writeSampleData(trackIndex, encodedData, bufferInfo)

        val frameTimeUs = TimeUnit.SECONDS.toMicros(1) / videoConfig.frameRate
        presentationTimeUs += frameTimeUs

        mediaCodec.releaseOutputBuffer(encoderStatus, false)
        // While feeding, at most one encoded buffer is written per call; at end of stream draining
        // continues until the end-of-stream buffer has been written.
        if (!endOfStream || (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
          break
        }
      } else if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
        // During feeding, an empty output just returns; at end of stream it keeps polling until the
        // end-of-stream buffer comes out.
        if (!endOfStream) {
          break
        }
      } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // The muxer gets its track and starts only when the codec reports its output format, and
        // writeSampleData needs a started muxer.
        val newFormat = mediaCodec.outputFormat
        trackIndex = muxer.addTrack(newFormat)
        muxer.start()
      } else {
        "Unhandled $encoderStatus output buffer index received"
      }
    }
  }

  override fun getName(): String {
    return outputPath
  }

  override fun reset() {
    // Both the codec and the muxer are stopped before they are released.
    mediaCodec.stop()
    mediaCodec.release()
    muxer.stop()
    muxer.release()
    frameFeeder.reset()
    released = true
  }

  override fun setState(videoConfig: VideoRecordingOptions) {
    this.videoConfig = videoConfig
  }

  override fun processPages(images: List<ImageCollectorItem>, progressListener: (Int) -> Unit) {
    // After a reset the codec, feeder and muxer are built again, and the muxer writes to the same
    // path once more.
    if (released) {
      mediaProvider as FileVideoRecorder
      mediaCodec = mediaProvider.createCodec(mediaProvider.codecInfo.name)
      mediaCodec.configure(mediaProvider.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      // The size set up at construction, as init gives it, not a later setState's
      frameFeeder = mediaProvider.createFrameFeeder(mediaCodec, configuration.width, configuration.height)
      muxer = mediaProvider.createMuxer(getName(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
      released = false
    }
    frameFeeder.start()
    mediaCodec.start()
    // Timestamps restart at zero for every video.
    presentationTimeUs = 0

    for ((index, image) in images.withIndex()) {
      "Encoding image ${image.file.name}"
      // Drains at most one encoded buffer before each new frame, waiting up to DEQUEUE_TIMEOUT if
      // none is ready.
      drainEncoder(false)
      // The feeder takes nanoseconds, so the microsecond counter is converted.
      frameFeeder.feed(mediaProvider.renderPage(image), TimeUnit.MICROSECONDS.toNanos(presentationTimeUs))
      frameFeeder.flush()
      // Each source image file is deleted once it has been fed, and a failed delete does not stop
      // encoding.
      val deleted = image.file.delete()
      if (!deleted) {
        "File ${image.file.name} was not deleted properly."
      }
      // Progress is computed before the current image is counted, so for 4 images it reports 0,
      // 25, 50 and 75 and never 100.
      val progress = ((index.toFloat() / images.size.toFloat()) * 100).toInt()
      progressListener(progress)
    }

    // Signals end of input and drains until the end-of-stream buffer is written; with an empty
    // list only this step runs.
    drainEncoder(true)
  }
}
