package com.dramevik.capture.document.wrapper.engine.constants

/** The engine's event types are its capture events. */
internal typealias EventType = com.dramevik.capture.document.wrapper.options.constants.CaptureEvent
