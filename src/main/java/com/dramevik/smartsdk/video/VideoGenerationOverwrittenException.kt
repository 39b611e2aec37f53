/*
 * A video error, built without arguments, when another capture replaced the video.
 */
package com.dramevik.smartsdk.video

class VideoGenerationOverwrittenException : VideoError("Video was overwritten by another capture")
