/*
 * Supplies device movements as a channel that a coroutine can receive from.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.sensors.data.MovementType
import kotlinx.coroutines.channels.ReceiveChannel

/** A way of telling how the device moves, from one of its sensors. */
interface DeviceMovementStrategy {
    fun getMovementChannel(): ReceiveChannel<MovementType>
}
