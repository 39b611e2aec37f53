/*
 * Declares how a scene drives a pointer: position and origin updates, size and enabled queries,
 * enable/disable, callbacks for entering and leaving an active target, and applying settings.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.pointer

import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettings

interface PointerView {
    fun updatePosition(position: Position)

    fun updateOriginPosition(position: Position)

    fun position(): Position

    fun radius(): Float

    fun enabled(): Boolean

    fun enable()

    fun disable()

    fun pointerOverActiveTarget()

    fun pointerLeftActiveTarget()

    fun applySettings(settings: PointerSettings)
}
