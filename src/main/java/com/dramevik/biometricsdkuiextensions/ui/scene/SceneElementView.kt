/*
 * Declares what a scene element exposes: appearance from a resource id and a color, scaled sizing,
 * positioning, visibility, and access to its backing View.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene

import android.view.View
import com.dramevik.biometricsdkuiextensions.model.common.Position

interface SceneElementView {
    fun setAppearance(
        resourceId: Int,
        color: Int
    )

    fun setSize(
        width: Int,
        height: Int,
        scale: Float
    )

    fun changePosition(position: Position)

    fun show()

    fun hide()

    fun acquireView(): View
}
