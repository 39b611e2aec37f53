/*
 * Positions go in through input and come out to the callback given to output; start and stop
 * bracket the time in which that delivery runs.
 */
package com.dramevik.biometricsdkuiextensions.model.common.positioninterpolator

import com.dramevik.biometricsdkuiextensions.model.common.Position

/**
 * Turns the positions put in into a smooth run of positions handed to the output.
 */
interface Interpolator {
    fun input(position: Position)
    fun output(onPositionUpdated: (Position) -> Unit)
    fun start()
    fun stop()
}
