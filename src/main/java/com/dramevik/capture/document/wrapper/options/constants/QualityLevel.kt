package com.dramevik.capture.document.wrapper.options.constants

/** Trade-off between the engine's speed and the quality it requires of a capture. */
enum class QualityLevel(val code: Int) {
    LOW_SPEED_HIGH_QUALITY(2)
}
