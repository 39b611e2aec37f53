/*
 * Draws each bitmap over the whole encoder surface, scaled to the video's width and height; start
 * and flush do nothing.
 */
package com.dramevik.capture.document.wrapper.processing.frame

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Surface

/** Draws the video's frames, scaled to the video's size, on the encoder's input surface. */
class FrameSink(private val surface: Surface, private val width: Int, private val height: Int) {
    fun start() = Unit

    fun feed(frame: Bitmap, timestampNanos: Long) {
        val canvas = surface.lockCanvas(null)
        // The null source rectangle takes the whole bitmap.
        canvas.drawBitmap(frame, null, Rect(0, 0, width, height), null)
        surface.unlockCanvasAndPost(canvas)
    }

    fun flush() = Unit

    fun reset() {
        // Releases the surface, so feed cannot be used afterwards.
        surface.release()
    }
}
