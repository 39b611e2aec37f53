/*
 * Immutable data holder pairing an x and a y float, compared by value.
 */
package com.dramevik.biometricsdkuiextensions.model.common

data class Scale2D(
    val x: Float,
    val y: Float,
)
