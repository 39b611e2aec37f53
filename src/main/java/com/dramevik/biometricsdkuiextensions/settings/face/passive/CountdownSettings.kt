/*
 * Pairs a countdown length in seconds with its display text.
 */
package com.dramevik.biometricsdkuiextensions.settings.face.passive

data class CountdownSettings(
    val countdownSeconds: Int,
    val countdownText: String
)
