/*
 * Models a movement reading; Rotation carries three angles, each defaulting to zero.
 */
package com.dramevik.biometricsdkuiextensions.utils.verticalposition

sealed class Movement {
    class Rotation(
        val x: Float = 0F,
        val y: Float = 0F,
        val z: Float = 0F,
    ) : Movement()
}
