package com.dramevik.biometricsdkuiextensions.model.drawing

/**
 * Nothing to draw: clears the drawing area.
 */
class DrawingNone : DrawingData()
