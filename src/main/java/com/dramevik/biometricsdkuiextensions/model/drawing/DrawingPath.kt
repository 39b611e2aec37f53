/*
 * Carries a list of styled Android paths as one kind of DrawingData.
 */
package com.dramevik.biometricsdkuiextensions.model.drawing

class DrawingPath(
    val nodes: List<PathNode>
): DrawingData()
