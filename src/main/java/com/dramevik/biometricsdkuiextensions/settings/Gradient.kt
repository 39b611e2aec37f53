/*
 * Immutable pair of packed color ints marking the start and end of a gradient.
 */
package com.dramevik.biometricsdkuiextensions.settings

import androidx.annotation.ColorInt

data class Gradient(
    @ColorInt val resourceIdColorStart: Int,
    @ColorInt val resourceIdColorEnd: Int
)
