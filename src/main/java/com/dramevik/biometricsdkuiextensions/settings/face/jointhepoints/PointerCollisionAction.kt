/*
 * No values attached; NONE is the choice that leaves the pointer as drawn over a target.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

/**
 * What the pointer does while it lies over a target: nothing, or it hides until it leaves it.
 */
enum class PointerCollisionAction {
    NONE,
    HIDE
}
