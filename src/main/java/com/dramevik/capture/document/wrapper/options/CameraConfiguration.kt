package com.dramevik.capture.document.wrapper.options

import com.dramevik.capture.document.wrapper.options.constants.CameraSide
import com.dramevik.capture.document.wrapper.options.constants.SwitchState

/**
 * Class holding camera configuration options applied to a capture op.
 * @property torch Torch state configured.
 * @property cameraSide Camera side selected
 * @constructor Creates a [CameraConfiguration].
 */
data class CameraConfiguration(
    val torch: SwitchState,
    val cameraSide: CameraSide
)
