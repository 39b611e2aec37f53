package com.dramevik.capture.document.wrapper.options

/**
 * Class holding capture options configuration applied for the capture op.
 * @property captureConfiguration General capture information.
 * @property camera Camera configuration options.
 * @property additionalOptions Additional options per configured application
 * @constructor Creates [CaptureOptions].
 */
data class CaptureOptions(
    val captureConfiguration: CaptureModeConfiguration,
    val camera: CameraConfiguration,
    val additionalOptions: CaptureAdditionalOptions
)
