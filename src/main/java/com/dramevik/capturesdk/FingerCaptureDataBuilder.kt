/*
 * Collects capture settings through chained setters, each of which returns the builder itself, and
 * then build copies the current values into a FingerCaptureData. The quality map, duration,
 * maximum captures and group id have no setters, so they keep their defaults: empty, 0 and "".
 */
package com.dramevik.capturesdk

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BioCaptureMode

class FingerCaptureDataBuilder {
  private var mode: BioCaptureMode = BioCaptureMode.FINGERS
  private val locationToQuality = mutableMapOf<String, Int>()
  /**
   * build passes this map along without copying it, so a later putLivenessInfo call also changes
   * data that was already built.
   */
  private val livenessInfoMapping = mutableMapOf<String, Any>()
  private var captureDuration = 0L
  private var maxNumberOfCaptures = 0
  private var crossmatchingThreshold = 0L
  private var attemptGroupUuid = ""
  private var datFiles: List<String> = emptyList()
  /**
   * Attempts are counted from 1, not 0.
   */
  private var attemptNumber = 1

  fun setAttemptNumber(attemptNumber: Int) = this.apply {
    this.attemptNumber = attemptNumber
  }

  fun setCrossmatchingThreshold(crossmatchingThreshold: Long) = this.apply {
    this.crossmatchingThreshold = crossmatchingThreshold
  }

  fun setMode(mode: BioCaptureMode) = this.apply {
    this.mode = mode
  }

  fun putLivenessInfo(type: String, liveness: Any) = this.apply {
    livenessInfoMapping[type] = liveness
  }

  fun setDatFiles(datFiles: List<String>) = this.apply {
    this.datFiles = datFiles
  }
  fun build(): FingerCaptureData {
    return FingerCaptureData(
      mode,
      locationToQuality,
      livenessInfoMapping,
      captureDuration,
      crossmatchingThreshold,
      maxNumberOfCaptures,
      attemptGroupUuid,
      attemptNumber,
      datFiles
    )
  }
}
