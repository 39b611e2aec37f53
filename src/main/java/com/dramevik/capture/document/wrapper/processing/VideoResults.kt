package com.dramevik.capture.document.wrapper.processing

/** The video was made; its file is at videoPath. */
class VideoCaptureSuccess(val videoPath: String) : VideoCaptureResult()

/** A frame file of the video was missing, or a video was asked for while one was being made. */
class VideoFileMissingException : VideoCreationException("Video file is missing.")

/** The encoder failed while making the video. */
class VideoProcessingException(message: String) : VideoCreationException(message)

/** No video recorder can be made on this device. */
class VideoRecorderException(message: String) : Exception(message)
