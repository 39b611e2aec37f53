/*
 * Streams the device's orientation from the rotation vector sensor into a channel. register
 * creates a conflated channel and attaches the listener. Each sensor event is copied, converted on
 * a Default-dispatcher coroutine into azimuth, pitch and roll in degrees, and offered to the
 * channel. unregister detaches the listener and cancels the channel. The two calls must alternate,
 * starting with register, or an exception is thrown.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class SoftwareRotationProvider(private val sensorManager: SensorManager) {
    private lateinit var rotationChannel: Channel<Movement.Rotation>
    private val rotationSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
    private val sensorListener: SensorEventListener = SensorEventCallbacks(sensorChanged = ::onSensorChanged)
    private val defaultScope = CoroutineScope(Dispatchers.Default)
    /**
     * Register sets this to INITIALIZE and unregister resets it to UNINITIALIZED, which is what
     * makes the two calls alternate.
     */
    private var channelInitialize = State.UNINITIALIZED

    fun register(): Channel<Movement.Rotation> {
        if (channelInitialize == State.INITIALIZE) {
            throw Exception("rotationChannel was created, you can not register 2 times")
        }

        // CONFLATED keeps only the newest rotation, so a slow consumer reads the latest angles
        // rather than a backlog.
        rotationChannel = Channel(Channel.CONFLATED)

        sensorManager.registerListener(sensorListener, rotationSensor, SensorManager.SENSOR_DELAY_NORMAL)
        channelInitialize = State.INITIALIZE
        return rotationChannel
    }

    fun unregister() {
        if (channelInitialize == State.UNINITIALIZED) {
            throw Exception("rotationChannel was not created")
        }
        sensorManager.unregisterListener(sensorListener)
        // Cancelling drops any rotation still buffered; the next register builds a fresh channel.
        rotationChannel.cancel()
        rotationChannel.close()
        channelInitialize = State.UNINITIALIZED
    }

    private fun onSensorChanged(sensorEvent: SensorEvent) {
        // Copied: processRotationVector reads it in a coroutine, after the framework may have
        // reused the event.
        processRotationVector(sensorEvent.values.copyOf())
    }

    /**
     * A 16-entry array gives a 4x4 rotation matrix, which is then remapped and reduced to three
     * angles in degrees.
     */
    internal fun convertToRotationOrientation(rotationVector: FloatArray): Movement.Rotation {
        val convertedRotationVector = FloatArray(ROTATION_MATRIX_SIZE)
        SensorManager.getRotationMatrixFromVector(convertedRotationVector, rotationVector)
        val orientations = remapToOrientations(convertedRotationVector)
        return orientations.toRotationInDegrees()
    }

    /**
     * Each event launches its own coroutine, so the conversion runs off the sensor callback
     * thread.
     */
    internal fun processRotationVector(rotationVector: FloatArray) {
        defaultScope.launch {
            val rotation = convertToRotationOrientation(rotationVector)
            sendRotation(rotation)
        }
    }

    /**
     * trySend returns a failure instead of throwing when the channel is closed, so late events after
     * unregister are dropped.
     */
    private fun sendRotation(rotation: Movement.Rotation) =
        rotationChannel.trySend(rotation).isSuccess

    /**
     * With AXIS_X and AXIS_Z, angles are measured as if the screen stood upright. getOrientation
     * then writes azimuth, pitch and roll, in radians, into the three-element array.
     */
    private fun remapToOrientations(rotationMatrix: FloatArray): FloatArray {
        val remappedMatrix = FloatArray(ROTATION_MATRIX_SIZE)
        SensorManager.remapCoordinateSystem(
            rotationMatrix,
            SensorManager.AXIS_X,
            SensorManager.AXIS_Z,
            remappedMatrix,
        )

        val orientations = FloatArray(DIMENSIONS_COUNT)
        SensorManager.getOrientation(remappedMatrix, orientations)
        return orientations
    }

    /**
     * Index 0 becomes x, 1 becomes y and 2 becomes z; for example, a pitch of -PI/2 radians
     * becomes y = -90.
     */
    private fun FloatArray.toRotationInDegrees() = Movement.Rotation(
        this[0].radiansToDegrees(),
        this[1].radiansToDegrees(),
        this[2].radiansToDegrees(),
    )

    private enum class State {
        INITIALIZE,
        UNINITIALIZED,
    }

    companion object {
        private const val DIMENSIONS_COUNT = 3
        private const val ROTATION_MATRIX_SIZE = 16
    }
}

/**
 * The conversion is done in Double and then narrowed to Float; for example, PI/2 radians gives
 * 90.0.
 */
private fun Float.radiansToDegrees(): Float = Math.toDegrees(toDouble()).toFloat()
