/*
 * Mutable 2D float vector with helpers to build one from two positions, take the dot product and
 * get the signed angle in degrees between two vectors, plus a Euclidean length computed from x and
 * y at construction.
 */
package com.dramevik.biometricsdkuiextensions.model.common

import kotlin.math.atan2
import kotlin.math.sqrt

internal class Vector2(var x: Float = 0f, var y: Float = 0f) {

    companion object {
        /**
         * The result points from p1 to p2.
         */
        fun fromPositions(p1: Position, p2: Position): Vector2 = Vector2(p2.x - p1.x, p2.y - p1.y)

        fun product(v1: Vector2, v2: Vector2): Float = v1.x * v2.x + v1.y * v2.y

        /**
         * For example, v1=(1,0) and v2=(0,1) give dot 0 and cross 1, so atan2 is π/2, negated to
         * -π/2, which is returned as -90 degrees.
         */
        fun angle(v1: Vector2, v2: Vector2) : Float {
            val angleRadians = calcDirectionalVectorAngleInRadians(v1.x, v2.x, v1.y, v2.y)

            return convertToDegrees(angleRadians)
        }

        private fun calcDirectionalVectorAngleInRadians(x1: Float, x2: Float, y1: Float, y2: Float
        ): Double {
            val dot = (x1 * x2 + y1 * y2).toDouble()
            val cross = (x1 * y2 - y1 * x2).toDouble()

            // atan2 of cross and dot gives the signed angle from v1 to v2 in (-π, π], and the
            // minus sign flips its sign.
            return -atan2(cross, dot)
        }

        private fun convertToDegrees(value: Double): Float {
            return (value * 360.0 / (2.0 * Math.PI)).toFloat()
        }
    }

    val length : Float = sqrt((x * x).toDouble() + y * y).toFloat()
}
