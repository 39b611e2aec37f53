/*
 * Names the capture commands. Each one carries a fixed integer code, read through the code
 * property.
 */
package com.dramevik.capture.document.wrapper.options.constants

enum class CaptureCommand(val code: Int) {
    APPLY_CAMERA_ACTION(328449),
    START_CAPTURE(327684),
    START_PREVIEW(328451),
    START_REPLAY(327942),
    STOP_CAPTURE(327682),
    STOP_PREVIEW(328450),
    STOP_REPLAY(327943),
    FORCE_CAPTURE(327687);

}
