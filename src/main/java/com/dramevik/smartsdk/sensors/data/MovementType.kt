/*
 * Two states only: not moving, or rotating.
 */
package com.dramevik.smartsdk.sensors.data

/** How the device moves, as the movement detector reports it. */
enum class MovementType {
    NOT_MOVING,
    ROTATION
}
