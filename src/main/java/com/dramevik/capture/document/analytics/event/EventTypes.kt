/*
 * Only EyeType-free constants here carry no data except EventType, whose eventName is the
 * lowercase name events are sent under; LicenseAnalyticsLogger sends a status by its constant
 * name, such as VALID.
 */
package com.dramevik.capture.document.analytics.event

/** The kinds of analytics events, with the name they are sent under. */
enum class EventType(val eventName: String) {
    CAPTURE("capture"),
    REMOTE_CAPTURE("remote_capture"),
    LICENSE("license")
}

/** The capture engine that the document SDK runs on. */
enum class Provider {
    MSC
}

/** Outcome of a capture or a flow. */
enum class Result {
    SUCCESS, FAILURE
}

/** Outcome of a licence validation. */
enum class LicenseValidationStatus {
    VALID, INVALID
}
