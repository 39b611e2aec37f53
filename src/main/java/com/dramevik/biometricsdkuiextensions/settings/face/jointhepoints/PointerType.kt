/*
 * A plain enum with no attached value; callers branch on the constant.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

/**
 * How the pointer follows the face: a pulsing dot, or a dot that tracks the face's position.
 */
enum class PointerType {
    PULSING,
    TRACKING
}
