/*
 * Sets up rotation-based movement detection on a SoftwareRotationProvider and returns the
 * strategies that read from it.
 */
package com.dramevik.capturesdk

import android.hardware.SensorManager
import com.dramevik.smartsdk.sensors.SoftwareRotationProvider
import com.dramevik.smartsdk.sensors.data.MovementType
import com.dramevik.smartsdk.sensors.tools.movement.device.RotationStrategy
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel

class MovementDetector(
    internal val onMovement: (BioCaptureInfo) -> Unit,
    private val rotationProvider: SoftwareRotationProvider
) {
    private val scope = CoroutineScope(Dispatchers.Default)
    private var tracking = false
    internal var movementType = MovementType.NOT_MOVING

    /**
     * A provider already in INITIALIZE makes this throw, so it works once per provider state. It
     * installs a conflated channel, which keeps only the newest rotation value, and registers the
     * sensor listener at normal rate. It then marks the provider initialized and builds one
     * RotationStrategy on that channel.
     */
    fun createStrategies(): List<DeviceMovementStrategy> {
        if (rotationProvider.state == SoftwareRotationProvider.State.INITIALIZE) {
            throw Exception("rotationChannel was created, you can not register 2 times")
        }
        rotationProvider.rotationChannel = Channel(Channel.CONFLATED)
        rotationProvider.sensorManager.registerListener(
            rotationProvider.sensorListener,
            rotationProvider.sensor,
            SensorManager.SENSOR_DELAY_NORMAL
        )
        rotationProvider.state = SoftwareRotationProvider.State.INITIALIZE
        val rotationStrategy = RotationStrategy(rotationProvider.rotationChannel, 300)

        return listOf(rotationStrategy)
    }
}
