package com.dramevik.capturesdk

/** How a capture's video is made: motion JPEG at [framesPerSecond]. */
data class VideoEncodingOptions(val framesPerSecond: Int = 10)
