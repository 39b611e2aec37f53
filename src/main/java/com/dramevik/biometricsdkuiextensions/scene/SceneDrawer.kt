package com.dramevik.biometricsdkuiextensions.scene

import com.dramevik.biometricsdkuiextensions.model.common.Point
import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.model.common.Scale2D
import com.dramevik.biometricsdkuiextensions.ui.animator.SceneAnimator
import com.dramevik.biometricsdkuiextensions.ui.scene.view.Scene

/**
 * Helper class used to draw UI elements.
 * @property scale Object holding 2 scale values. X scale is value that position should x coordinate, y scale - y coordinate.
 *
 * @property sceneView View to draw objects on.
 *
 */
abstract class SceneDrawer(
    val scale: Scale2D,
    val sceneView: Scene
) : Drawer {
    /**
     * DEFAULT_SCENE_SIZE is a 720 by 1280 reference size.
     */
    companion object {
        /**
         * Default values describing expected scene view size.
         */
        val DEFAULT_SCENE_SIZE = Scale2D(720f, 1280f)
    }

    /**
     * animator() is called during the superclass constructor, so a subclass implementation runs
     * before the subclass's own properties are initialized.
     */
    protected val animator = animator()

    /**
     * Helper method that allows to rescale given position according to X and Y scale from [scale] object.
     *
     * @param position position that should be rescaled.
     */
    protected fun rescalePosition(position: Point): Position {
        // Each axis is scaled separately, so with scale (1.5, 2) the point (100, 100) maps to
        // (150, 200).
        val x = position.x * scale.x
        val y = position.y * scale.y
        return Position(x, y)
    }

    /**
     * Helper method that allows to rescale given position according to X and Y scale from [scale] object.
     *
     * @param position position that should be rescaled.
     */
    protected fun rescalePosition(position: Position): Position {
        val x = position.x * scale.x
        val y = position.y * scale.y
        return Position(x, y)
    }

    abstract fun animator(): SceneAnimator
}
