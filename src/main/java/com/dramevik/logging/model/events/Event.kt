/*
 * Describes a logged event by its type name and its time.
 */
package com.dramevik.logging.model.events

import java.util.Date

/**
 * A logged event: its type and when it happened.
 */
interface Event {
    val type: String
    val datetime: Date
}
