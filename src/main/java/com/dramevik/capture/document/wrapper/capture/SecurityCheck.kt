/*
 * Two scores and a detection state, defaulting to -1, -1 and UNCHECKED.
 */
package com.dramevik.capture.document.wrapper.capture

data class SecurityCheck(
    val primaryScore: Int = -1,
    val secondaryScore: Int = -1,
    val status: DetectionState = DetectionState.UNCHECKED,
)
