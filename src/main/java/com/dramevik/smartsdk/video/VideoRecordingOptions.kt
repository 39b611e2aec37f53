/*
 * Holds whether video recording is enabled; it is off unless set.
 */
package com.dramevik.smartsdk.video

data class VideoRecordingOptions(val recordingEnable: Boolean = false)
