/*
 * Declares what a scene needs to drive one target: placement, stability progress, state changes
 * (starting point, active, captured, success, failure), one-time sizing and spawning, text binding
 * and pointing feedback. Most methods return a TargetView so calls chain. view() exposes the
 * Android View to place in a layout, and position() and radius() report where the target is and
 * how large.
 */
package com.dramevik.biometricsdkuiextensions.ui.scene.target

import android.view.View

import com.dramevik.biometricsdkuiextensions.model.common.Position
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettings

interface TargetView {

    fun updatePosition(position: Position): TargetView
    fun position(): Position
    fun updateStability(stability: Int): TargetView
    fun setActive(): TargetView
    fun setStartingPoint(): TargetView
    fun setCaptured(): TargetView
    fun passSettings(settings: TargetSettings): TargetView
    fun passResultSettings(resultSettings: ResultSettings): TargetView
    fun setSizeAndShow(size: Int, scale: Float): TargetView
    fun setStartingPointSizeAndShow(scale: Float): TargetView
    fun spawn(index: Int): TargetView
    fun bindNumber(number: Int): TargetView
    fun bindText(text: String): TargetView
    fun setTextColor(color: Int): TargetView
    fun captureSuccessIcon(): TargetView
    fun captureFailureIcon(): TargetView
    fun pointed(): TargetView
    fun notPointed(): TargetView
    fun view(): View
    fun radius(): Float
}
