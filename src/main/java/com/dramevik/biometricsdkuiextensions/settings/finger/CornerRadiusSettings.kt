/*
 * Immutable value holding the two corner radius floats, rx and ry.
 */
package com.dramevik.biometricsdkuiextensions.settings.finger

data class CornerRadiusSettings(

    val rx: Float,

    val ry: Float

)
