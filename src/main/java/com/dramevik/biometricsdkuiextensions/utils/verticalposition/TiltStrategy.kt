/*
 * Turns a stream of rotation readings into a stream of device positions, judging each reading only
 * by its y value. position() starts a producer on the default dispatcher that reads
 * rotationChannel until it closes, emits one position per reading and then waits intervalDelay
 * before reading the next. The output channel is conflated, so a slow reader sees only the newest
 * position. Cancelling the returned channel stops the producer.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay
import kotlin.math.abs

class TiltStrategy(
    private val rotationChannel: Channel<Movement.Rotation>,
    private val intervalDelay: Long
) : PositionStrategy {

    companion object {
        private const val VERTICAL_REFERENCE_VALUE = 0f
        private const val THRESHOLD_MAX_TILT_ANGLE = 30f
    }

    override fun position(): ReceiveChannel<DevicePosition> = CoroutineScope(Dispatchers.Default).produce(capacity = Channel.CONFLATED) {
        // If rotationChannel is already closed for both send and receive, the producer ends at
        // once and the returned channel closes without sending any position.
        if (!isRotationChannelOpen()) {
            return@produce
        }
        for (rotation in rotationChannel) {
            if (isTiltExceeded(rotation)) {
                send(DevicePosition.VERTICAL_TILT)
            } else {
                send(DevicePosition.VERTICAL)
            }
            delay(intervalDelay)
        }
    }

    private fun isRotationChannelOpen(): Boolean =
        !rotationChannel.isClosedForSend || !rotationChannel.isClosedForReceive

    private fun isTiltExceeded(referenceRotation: Movement.Rotation): Boolean =
        isMaxReferenceTiltAngleExceeded(referenceRotation)

    private fun isMaxReferenceTiltAngleExceeded(referenceRotation: Movement.Rotation): Boolean =
        thresholdExceededOrEqual(referenceRotation)

    /**
     * Tilt is the distance of y from zero, so y = 30 and y = -30 both give VERTICAL_TILT (30 >=
     * 30), while y = 29.9 gives VERTICAL.
     */
    private fun thresholdExceededOrEqual(current: Movement.Rotation) =
        abs(VERTICAL_REFERENCE_VALUE - current.y) >= THRESHOLD_MAX_TILT_ANGLE
}
