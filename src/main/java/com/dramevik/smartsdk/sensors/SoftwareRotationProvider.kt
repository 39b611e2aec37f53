package com.dramevik.smartsdk.sensors

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.SensorSample.RotationSample

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Turns rotation vector events into RotationSample values in degrees; sensor is null when the
 * device has no rotation vector sensor.
 */
class SoftwareRotationProvider(internal val sensorManager: SensorManager) {

    internal val sensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    internal val sensorListener: SensorEventListener = SensorEventCallbacks(sensorChanged = ::onSensorChanged)

    private val scope = CoroutineScope(Dispatchers.Default)

    internal var state = State.UNINITIALIZED

    internal lateinit var rotationChannel: Channel<RotationSample>

    private fun onSensorChanged(event: SensorEvent) {
        // The array is copied before launching because the coroutine runs after this callback
        // returns, when the framework may already have reused the event for a later reading.
        val vector = event.values.copyOf()
        scope.launch {
            val rotationMatrix = FloatArray(16)
            // Sixteen elements makes a 4x4 matrix, which remapCoordinateSystem and getOrientation
            // both accept.
            SensorManager.getRotationMatrixFromVector(rotationMatrix, vector)

            // Remap axes: device X stays X, device Z becomes Y
            val remappedRotationVector = FloatArray(16)
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_X, SensorManager.AXIS_Z, remappedRotationVector)
            val orientation = FloatArray(3)
            // Fills azimuth, pitch and roll in radians, in that order, from the remapped matrix.
            SensorManager.getOrientation(remappedRotationVector, orientation)
            val rotation = RotationSample(
                    CaptureUtils.toDegrees(orientation[0]), CaptureUtils.toDegrees(orientation[1]),
                    CaptureUtils.toDegrees(orientation[2]))
            // trySend drops the sample instead of suspending when the channel is full;
            // rotationChannel must be initialized before any event arrives.
            rotationChannel.trySend(rotation)
        }
    }

    enum class State {
        INITIALIZE, UNINITIALIZED
    }
}
