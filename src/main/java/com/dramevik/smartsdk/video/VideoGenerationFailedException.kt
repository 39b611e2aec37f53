/*
 * Video error whose message is the cause behind a fixed prefix.
 */
package com.dramevik.smartsdk.video

class VideoGenerationFailedException(message: String) : VideoError("Video generation failed: $message")
