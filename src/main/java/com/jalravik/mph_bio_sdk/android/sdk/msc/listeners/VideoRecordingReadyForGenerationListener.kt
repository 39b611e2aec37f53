/*
 * Has a single method, so a lambda can receive the recording whose frames are ready for video
 * generation.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.listeners

import com.dramevik.smartsdk.video.VideoRecording

/** Receives the frames of a capture, ready to be made into a video. */
fun interface VideoRecordingReadyForGenerationListener {
    fun videoRecordingReadyForGeneration(videoRecording: VideoRecording)
}
