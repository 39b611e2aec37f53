/*
 * Stages that ValidationStepChecker moves between, ending at FINISH.
 */
package com.dramevik.portail_citoyen_android.utils

enum class ValidationStep {
    EMAIL,
    OTP_EMAIL,
    PHONE,
    OTP_PHONE,
    PWD,
    FINISH
}
