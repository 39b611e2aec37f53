package com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints

/**
 * Class used to create target view with specific width and height.
 */
data class TargetSize(val widthInPixels: Int, val heightInPixels: Int)
