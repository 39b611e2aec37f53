/*
 * Keeps one EsfFrameInfo per timestamp. Adding a frame with a timestamp already stored replaces
 * the earlier frame.
 */
package com.dramevik.capture.document.wrapper.network

/**
 * Raw frames collection, keyed by frame timestamp.
 */
internal class FrameBuffer {
    private val frames = mutableMapOf<Long, EsfFrameInfo>()

    fun clear() {
        frames.clear()
    }

    fun addFrame(info: EsfFrameInfo) {
        frames[info.timestamp] = info
    }

    fun getFrames(): List<EsfFrameInfo> {
        // Returns a separate list in insertion order, since mutableMapOf preserves it.
        return frames.values.toList()
    }

}
