/*
 * Reads the movement channel of each strategy from createStrategies, one after another. It stores
 * every reported MovementType in movementType and sends a matching BioCaptureInfo event to
 * onMovement.
 */
package com.dramevik.smartsdk.sensors.tools.movement.device

import com.dramevik.capturesdk.MovementDetector
import com.dramevik.smartsdk.sensors.data.MovementType
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureInfo

import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope

internal suspend fun MovementDetector.start() {
    coroutineScope {
        val strategies = createStrategies()
        // Each strategy's channel is consumed until it is closed before the next one is read
        strategies.forEach { strategy -> strategy.getMovementChannel().consumeEach { moved ->
            val areEqual = (moved == MovementType.NOT_MOVING) && (movementType == MovementType.NOT_MOVING)
            movementType = moved
            if (!areEqual) {
                when (moved) {
                    MovementType.NOT_MOVING -> onMovement(BioCaptureInfo.DEVICE_MOVEMENT_ENDED)
                    MovementType.ROTATION -> onMovement(BioCaptureInfo.DEVICE_MOVEMENT_ROTATION)
                }
            }
        } }
    }
}
