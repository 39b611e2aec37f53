/*
 * Adapts two lambdas to Android's SensorEventListener, passing each accuracy change and reading
 * through unchanged, so callers need supply only a reading handler.
 */
package com.dramevik.smartsdk.sensors

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener

class SensorEventCallbacks(val accuracyChanged: (Sensor, Int) -> Unit = NO_ACTION,
                           val sensorChanged: (SensorEvent) -> Unit) : SensorEventListener {

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        accuracyChanged(sensor, accuracy)
    }

    override fun onSensorChanged(event: SensorEvent) {
        sensorChanged(event)
    }

    companion object {

        /**
         * Default for accuracyChanged, ignoring both arguments.
         */
        private val NO_ACTION: (Sensor, Int) -> Unit = { _, _ -> }
    }
}
