/*
 * Pairs an EventType with a payload typed Any, which consumers must cast.
 */
package com.dramevik.capture.document.analytics.event

data class Event(
    val eventType: EventType,
    val data: Any
)
