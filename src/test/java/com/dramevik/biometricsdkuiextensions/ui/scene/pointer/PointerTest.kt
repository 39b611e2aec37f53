/*
 * Checks that a Pointer set to the TRACKING type turns to face away from its origin, towards each
 * new position it is given.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.pointer

import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerType
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.pointerSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PointerTest {

    /** A tracking pointer points away from where it came from (screen y grows downwards). */
    @Test
    fun trackingPointerTurnsAwayFromItsOrigin() {
        val pointer = Pointer(RuntimeEnvironment.getApplication())
        pointer.applySettings(pointerSettings { type = PointerType.TRACKING })
        pointer.updateOriginPosition(Position(100f, 100f))
        // From the origin at (100, 100), a target to the right gives 0 degrees, one below gives 90
        // and one above gives -90. The rotation is therefore the angle of the target minus the
        // origin, with y growing downwards.
        for ((to, rotation) in listOf(Position(200f, 100f) to 0f, Position(100f, 200f) to 90f, Position(100f, 0f) to -90f)) {
            pointer.updatePosition(to)
            // The 0.01 tolerance absorbs float rounding in the computed angle.
            assertEquals(rotation, pointer.rotation, 0.01f)
        }
    }
}
