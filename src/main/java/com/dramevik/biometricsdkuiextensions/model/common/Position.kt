package com.dramevik.biometricsdkuiextensions.model.common

/**
 * A point of the scene, in pixels of the view it is drawn on.
 */
data class Position(val x: Float, val y: Float)
