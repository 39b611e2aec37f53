/*
 * Has no attached values, so callers compare the constant itself.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

/**
 * Which texts a target shows: its number, its label, or both.
 */
enum class TextSettings {
    ALL,
    NUMBERS_ONLY,
    LABELS_ONLY
}
