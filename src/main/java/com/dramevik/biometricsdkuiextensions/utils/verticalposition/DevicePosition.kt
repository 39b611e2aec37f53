/*
 * No values attached; only these two positions can be reported.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

/**
 * How the device is held: upright, or tilted away from upright.
 */
enum class DevicePosition {
    VERTICAL,
    VERTICAL_TILT
}
