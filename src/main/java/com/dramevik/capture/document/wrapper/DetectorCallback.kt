/*
 * Base for engine callbacks that carry the CaptureEvent they are registered under.
 */
package com.dramevik.capture.document.wrapper

import com.dramevik.capture.document.wrapper.options.constants.CaptureEvent
import morpho.urt.msc.models.MSCCallback

abstract class DetectorCallback(val type: CaptureEvent) : MSCCallback
