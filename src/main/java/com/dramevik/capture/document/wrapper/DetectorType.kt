/*
 * Sets, per page, whether each detector is optional, mandatory or disabled.
 */
package com.dramevik.capture.document.wrapper

enum class DetectorType {
    OPTIONAL,
    MANDATORY,
    DISABLED
}
