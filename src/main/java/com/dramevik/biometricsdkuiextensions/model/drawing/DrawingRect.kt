/*
 * Pairs styled rectangles with a single CornerRadiusSettings, packaged as DrawingData.
 */
package com.dramevik.biometricsdkuiextensions.model.drawing

import com.dramevik.biometricsdkuiextensions.settings.finger.CornerRadiusSettings

class DrawingRect(
    val rects: List<RectNode>,
    val cornerRadiusSettings: CornerRadiusSettings
): DrawingData()
