/*
 * Supplies a coroutine receive channel from which MovementType values are consumed.
 */
package com.dramevik.capturesdk;

import com.dramevik.smartsdk.sensors.data.MovementType;

import kotlinx.coroutines.channels.ReceiveChannel;

public interface MovementChannelProvider {
    ReceiveChannel<MovementType> getMovementChannel();
}
