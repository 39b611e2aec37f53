/*
 * Lists the analytics event kinds, each carrying an eventName string identical to its constant
 * name.
 */
package com.dramevik.smartsdk.analytics

enum class EventType(
    val eventName: String,
) {
    LICENSE_CREATION("LICENSE_CREATION"),
    LICENSE_VALIDATION("LICENSE_VALIDATION"),
    CAPTURE("CAPTURE"),
    AUTHENTICATION("AUTHENTICATION"),
    IDENTIFICATION("IDENTIFICATION"),
    ENCODING("ENCODING"),
    COMPRESSION("COMPRESSION"),
}
