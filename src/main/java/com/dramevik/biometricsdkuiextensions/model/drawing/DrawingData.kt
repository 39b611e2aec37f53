package com.dramevik.biometricsdkuiextensions.model.drawing

/**
 * What the drawing area draws over the preview.
 */
abstract class DrawingData
