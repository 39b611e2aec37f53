/*
 * A video error, built without arguments, raised while generation is still running.
 */
package com.dramevik.smartsdk.video

class VideoGenerationInProgressException : VideoError("Video generation is in progress")
