/*
 * Smooths a stream of input positions into one output position per display frame. input records
 * the newest target and the time since the previous input. Each Choreographer frame moves the last
 * output toward the target by the ratio of frame time to input interval, sends the result to the
 * output callback and schedules the next frame. output should be set before start, or the default
 * no-op callback drops positions.
 */
package com.dramevik.biometricsdkuiextensions.model.common.positioninterpolator

import android.view.Choreographer
import com.dramevik.biometricsdkuiextensions.model.common.Position
import java.util.concurrent.TimeUnit

/**
 * Choreographer.getInstance is per thread and needs a Looper, so the object must be created on
 * such a thread, and its frames run there.
 */
class PositionInterpolator : Interpolator, Choreographer.FrameCallback {

  /**
   * Milliseconds between the two most recent input calls, measured with wall-clock time.
   */
  private var directionDeltaTime = 0L
  private var lastFrameTime = 0L
  private var lastDirectionTime = 0L
  private val choreographer = Choreographer.getInstance()

  private var onPositionCalculated: (Position) -> Unit = {}
  private var lastPosition = Position(0f, 0f)
  private var targetPosition = Position(0f, 0f)

  override fun input(position: Position) {
    // The first input is taken as the starting point so the output does not slide in from the
    // origin; an input that is exactly (0, 0) is also treated as unset.
    if (lastPosition == Position(0f, 0f)) {
      lastPosition = position
    }
    targetPosition = position
    updateDirectionDeltaTimeInMillis(System.currentTimeMillis())
  }

  override fun output(onPositionUpdated: (Position) -> Unit) {
    onPositionCalculated = onPositionUpdated
  }

  override fun doFrame(time: Long) {
    val calculatedPosition = interpolate(calcDeltaTimeInMillis(time))
    lastPosition = calculatedPosition
    onPositionCalculated(calculatedPosition)
    // Reposting from inside the callback keeps frames coming until stop removes the callback.
    choreographer.postFrameCallback(this)
  }

  override fun start() {
    choreographer.postFrameCallback(this)
  }

  override fun stop() {
    choreographer.removeFrameCallback(this)
  }

  private fun interpolate(deltaTime: Long): Position {
    return Position(
      x = interpolateCoordinate(deltaTime, lastPosition.x, targetPosition.x),
      y = interpolateCoordinate(deltaTime, lastPosition.y, targetPosition.y)
    )
  }

  private fun interpolateCoordinate(
    deltaTime: Long,
    coordinateLast: Float,
    coordinateTarget: Float
  ): Float {
    // Example: inputs 100 ms apart and frames 16 ms apart give a factor of 6.25, so each frame
    // covers 1/6.25, or 16%, of the remaining distance.
    val interpolationFactor = directionDeltaTime.toFloat() / deltaTime
    // A zero input interval means two inputs arrived in the same millisecond, so the output jumps
    // straight to the target.
    if (interpolationFactor == 0f) {
      return coordinateTarget
    }

    return coordinateLast + (coordinateTarget - coordinateLast) / interpolationFactor
  }

  private fun calcDeltaTimeInMillis(newTime: Long): Long {
    // Choreographer frame times are in nanoseconds; they are converted so both deltas use
    // milliseconds.
    val newTimeInMillis = TimeUnit.NANOSECONDS.toMillis(newTime)
    return (newTimeInMillis - lastFrameTime).also { delta ->
      lastFrameTime = newTimeInMillis
    }
  }

  private fun updateDirectionDeltaTimeInMillis(newTime: Long) {
    directionDeltaTime = (newTime - lastDirectionTime).also { delta ->
      lastDirectionTime = newTime
    }
  }
}
