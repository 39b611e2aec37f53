/*
 * The oval and the progress are updated separately while the capture runs; reset returns the
 * drawing to its start.
 */
package com.dramevik.biometricsdkuiextensions.scene.face.passivevideo

import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOval

/**
 * Draws the passive video scene: the face oval and the progress around it.
 */
interface PassiveVideoDrawer {
    fun updateOvalOverlay(faceOval: FaceOval)
    fun updateOverlayProgressBar(progress: Float)
    fun reset()
}
