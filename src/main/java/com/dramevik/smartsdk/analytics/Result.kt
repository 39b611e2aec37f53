/*
 * An event's outcome is exactly one of these three constants.
 */
package com.dramevik.smartsdk.analytics

/** The outcome an analytics event reports. */
enum class Result {
    SUCCESS,
    FAILURE,
    SERVER_ANALYSIS
}
