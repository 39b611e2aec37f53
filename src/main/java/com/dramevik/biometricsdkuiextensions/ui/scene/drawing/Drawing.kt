/*
 * New kinds of shape arrive as DrawingData subtypes through this one method.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.drawing

import com.dramevik.biometricsdkuiextensions.model.drawing.DrawingData

/**
 * A view that draws the shapes it is handed.
 */
interface Drawing {
    fun passDrawingData(data: DrawingData)
}
