/*
 * Turns a stream of rotation samples into a stream of MovementType values. A producer compares
 * each sample with the one before it and with the last sample judged as rotation. It sends
 * ROTATION or NOT_MOVING for every sample and waits delayMillis before taking the next. The
 * companion extensions hold the open check and the per-axis threshold tests.
 */
package com.dramevik.smartsdk.sensors.tools.movement.device

import com.dramevik.capturesdk.DeviceMovementStrategy
import com.dramevik.capturesdk.SensorSample.RotationSample
import com.dramevik.smartsdk.sensors.data.MovementType

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.delay

class RotationStrategy(
        private val rotationChannel: Channel<RotationSample>, private val delayMillis: Long) : DeviceMovementStrategy {

    override fun getMovementChannel(): ReceiveChannel<MovementType> =
            CoroutineScope(Dispatchers.Default).produce(capacity = Channel.CONFLATED) {
                if (!rotationChannel.isOpen()) return@produce
                var referenceForTotalChange = rotationChannel.receive()
                var previous = referenceForTotalChange
                for (current in rotationChannel) {
                    // Suppose a sample changes by 6 units each time. That stays under the 10-unit
                    // step threshold. After five samples the change from the reference is 30,
                    // which passes 25, so ROTATION is sent and the reference restarts there.
                    if (current.isMoving(previous, referenceForTotalChange)) {
                        send(MovementType.ROTATION)
                        referenceForTotalChange = current
                    } else {
                        send(MovementType.NOT_MOVING)
                    }
                    delay(delayMillis)
                    previous = current
                }
            }

    private companion object {
        fun Channel<RotationSample>.isOpen(): Boolean {
            return !(isClosedForSend && isClosedForReceive)
        }

        fun RotationSample.isMoving(
                previousFrame: RotationSample,
                referenceForTotalChange: RotationSample
        ): Boolean {
            return exceedsThreshold(previousFrame, 10.0f) ||
                    exceedsThreshold(referenceForTotalChange, 25.0f)
        }

        fun RotationSample.exceedsThreshold(
                referenceFrame: RotationSample,
                threshold: Float): Boolean {
            val (referencePitch, referenceRoll, referenceYaw) = referenceFrame
            return abs(pitch - referencePitch) >= threshold ||
                    abs(roll - referenceRoll) >= threshold ||
                    abs(yaw - referenceYaw) >= threshold
        }
    }
}
