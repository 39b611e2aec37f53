/*
 * A sealed sensor sample whose one case holds pitch, roll and yaw, each defaulting to zero.
 */
package com.dramevik.capturesdk

sealed class SensorSample {
    data class RotationSample(
        val pitch: Float = 0.0f,
        val roll: Float = 0.0f,
        val yaw: Float = 0.0f,
    ) : SensorSample()
}
