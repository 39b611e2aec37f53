package com.dramevik.biometricsdkuiextensions.model.common

/**
 * A point as the capture reports it, in pixels of the preview.
 */
data class Point(val x: Int, val y: Int)
