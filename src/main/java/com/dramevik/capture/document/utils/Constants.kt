package com.dramevik.capture.document.utils

/** Thrown when a use case is set up with a timeout of zero or less. */
val EXCEPTION_TIMEOUT_LESS_THAN_ZERO = IllegalArgumentException("The capture timeout must be greater than zero.")
