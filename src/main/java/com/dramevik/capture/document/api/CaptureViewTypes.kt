/*
 * InitializationState is visible only inside the module; the public exception carries only a
 * message, and Kotlin does not force callers to catch it.
 */
package com.dramevik.capture.document.api

/** Whether a CaptureView has been set up with a use case. */
internal enum class InitializationState {
    NOT_INITIALIZED, INITIALIZED
}

/** Thrown when a CaptureView is set up with a use case that this capture engine does not run. */
class UseCaseNotSupportedException(message: String) : Exception(message)
