/*
 * A video error, built without arguments, when generation was already started.
 */
package com.dramevik.smartsdk.video

class VideoGenerationAlreadyStartedException : VideoError("Video generation has already started")
