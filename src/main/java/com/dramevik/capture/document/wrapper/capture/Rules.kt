/*
 * Groups the rule statuses for MRZ, PDF417 and the security check.
 */
package com.dramevik.capture.document.wrapper.capture

data class Rules(val mrz: RuleStatus, val pdf417: RuleStatus, val securityCheck: RuleStatus)
