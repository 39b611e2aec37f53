/*
 * Data class holding an oval's width, height and center point, plus three fixed radius multiplier
 * constants.
 */
package com.dramevik.smartsdk.capture.msc.data.face

data class OvalOverlay(val width: Float, val height: Float, val centerX: Float, val centerY: Float) {
    companion object {
        const val BASE_RADIUS_MULTIPLIER = 2.0f
        const val WIDTH_RADIUS_MULTIPLIER = 0.9f
        const val HEIGHT_RADIUS_MULTIPLIER = 1.1f
    }
}
