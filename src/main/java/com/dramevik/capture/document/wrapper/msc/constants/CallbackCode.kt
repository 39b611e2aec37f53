package com.dramevik.capture.document.wrapper.msc.constants

/** The engine's callback codes are its capture events. */
internal typealias CallbackCode = com.dramevik.capture.document.wrapper.options.constants.CaptureEvent
