/*
 * Links a detector type to the result of its operation.
 */
package com.dramevik.capture.document.wrapper.capture

import com.dramevik.capture.document.wrapper.DetectorType

data class RuleStatus(val type: DetectorType, val status: OperationResult)
