/*
 * Feeds rotation samples through a Channel into TiltStrategy and checks the DevicePosition it
 * emits in reply to each sample.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TiltStrategyTest {

    /** Upright means tilted less than 30 degrees either way. */
    @Test
    fun deviceIsUprightBelowThirtyDegreesOfTilt() = runBlocking {
        val rotations = Channel<Movement.Rotation>()
        val positions = TiltStrategy(rotations, 0).position()
        // Each send is followed by a receive, so the unbuffered channel paces one sample per
        // position. The second Rotation value is the tilt, and 30 degrees counts as tilted in both
        // directions while 29.9 does not.
        val seen = listOf(0f, 29.9f, -29.9f, 30f, -30f, 80f).map { tilt ->
            rotations.send(Movement.Rotation(0f, tilt, 0f))
            positions.receive()
        }
        // Closing the rotation channel ends the input once all six replies have been read.
        rotations.close()
        val (vertical, tilt) = DevicePosition.VERTICAL to DevicePosition.VERTICAL_TILT
        assertEquals(listOf(vertical, vertical, vertical, tilt, tilt, tilt), seen)
    }
}
