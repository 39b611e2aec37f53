/*
 * Holds an oval's width, height and center coordinates as plain floats.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.overlay

 data class FaceOval(val width: Float, val height: Float, val centerX: Float, val centerY: Float)
