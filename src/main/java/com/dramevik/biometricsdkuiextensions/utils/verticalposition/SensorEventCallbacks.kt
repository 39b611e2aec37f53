/*
 * Adapts two lambdas to Android's SensorEventListener interface, passing each callback's arguments
 * to its lambda unchanged.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

internal class SensorEventCallbacks(
    private val accuracyChanged: (sensor: Sensor, accuracy: Int) -> Unit = NO_ACTION,
    private val sensorChanged: (event: SensorEvent) -> Unit,
) : SensorEventListener {

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        accuracyChanged(sensor, accuracy)
    }

    override fun onSensorChanged(event: SensorEvent) {
        sensorChanged(event)
    }

    companion object {
        /**
         * Default for accuracyChanged, so callers only have to supply sensorChanged, and accuracy
         * changes are then ignored.
         */
        private val NO_ACTION: (Sensor, Int) -> Unit = { _, _ -> }
    }
}
