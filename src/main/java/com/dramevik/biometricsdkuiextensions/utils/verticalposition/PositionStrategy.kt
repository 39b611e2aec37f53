/*
 * Positions arrive as a stream over a coroutine channel and are read until the channel closes.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * A way of telling the device's position from its sensors.
 */
interface PositionStrategy {
    fun position(): ReceiveChannel<DevicePosition>
}
