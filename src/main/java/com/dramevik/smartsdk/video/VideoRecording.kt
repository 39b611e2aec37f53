/*
 * Encodes a fixed list of preview frames into a video on an IO coroutine, reporting progress, the
 * output path or a typed error to a listener. generate refuses to start while a run is marked in
 * progress. Each run, whatever its outcome, releases the settings object and then deletes the
 * frame files.
 */
package com.dramevik.smartsdk.video

import com.dramevik.capturesdk.PreviewFrame
import com.dramevik.capturesdk.VideoRecordingSettings
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoRecording internal constructor(
    private val imageList: List<PreviewFrame>,
    private val videoCreator: VideoRecordingSettings
) {
    companion object {
        private const val TAG = "VideoRecording"
    }

    private var generationInProgress = false
    private val workingScope = CoroutineScope(Dispatchers.IO)

    private fun clean() {
        imageList.forEach {
            "Removing recording image: ${it.file.name}"

            if (it.file.exists()) {
                val removeResult = it.file.delete()
                "Removing file successful: $removeResult"
            }
        }
    }

    private fun startGeneratingVideo(videoProgressListener: VideoProgressListener) {
        // Set before the launch, so a generate call right afterwards is already refused.
        generationInProgress = true

        workingScope.launch {
            try {
                "Received ${imageList.count()} to generate video"
                videoCreator.encodeImages(imageList) {
                    "Video generation progress $it"
                    videoProgressListener.progress(it)
                }
                // Release comes before onFinish, so outputPath is read after releasing.
                videoCreator.release()
                videoProgressListener.onFinish(videoCreator.outputPath)
            } catch (e: FileNotFoundException) {
                e.toString()
                videoProgressListener.onError(VideoGenerationOverwrittenException())
                videoCreator.release()
            } catch (e: Exception) {
                e.toString()
                videoProgressListener.onError(VideoGenerationFailedException(e.message ?: ""))
                videoCreator.release()
            } finally {
                // Runs after every outcome, clearing the flag and deleting frame files once the
                // listener has been told.
                generationInProgress = false
                clean()
            }
        }
    }

    fun generate(videoProgressListener: VideoProgressListener) {
        if (generationInProgress) {
            videoProgressListener.onError(VideoGenerationAlreadyStartedException())
        } else {
            startGeneratingVideo(videoProgressListener)
        }
    }
}
