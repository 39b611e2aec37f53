/*
 * Holds a single current ValidationStep that starts at EMAIL. Fixed tables move it forward, back
 * or past a step, and callers read the result with getValidationStep after each move.
 */
package com.dramevik.portail_citoyen_android.utils

class ValidationStepChecker {

    private var currentStep = ValidationStep.EMAIL

    fun putValidationStep(step: ValidationStep) {
        currentStep = step
    }
    fun getValidationStep(): ValidationStep {
        return currentStep
    }
    fun updateStep() {
        currentStep = when (currentStep) {
            ValidationStep.EMAIL -> ValidationStep.OTP_EMAIL
            ValidationStep.OTP_EMAIL -> ValidationStep.PHONE
            ValidationStep.PHONE -> ValidationStep.OTP_PHONE
            ValidationStep.OTP_PHONE -> ValidationStep.PWD
            else -> ValidationStep.FINISH
        }
    }
    /**
     * Going back from PHONE lands on EMAIL, not OTP_EMAIL, and PWD goes back to PHONE; FINISH
     * stays FINISH.
     */
    fun previousStep() {
        currentStep = when (currentStep) {
            ValidationStep.EMAIL -> ValidationStep.EMAIL
            ValidationStep.OTP_EMAIL -> ValidationStep.EMAIL
            ValidationStep.PHONE -> ValidationStep.EMAIL
            ValidationStep.OTP_PHONE -> ValidationStep.PHONE
            ValidationStep.PWD -> ValidationStep.PHONE
            else -> ValidationStep.FINISH
        }
    }
    /**
     * Skipping EMAIL jumps to PHONE and skipping PHONE jumps to PWD, while each OTP step falls
     * back to its input step. PWD and FINISH both yield FINISH.
     */
    fun ignoreStep() {
        currentStep = when (currentStep) {
            ValidationStep.EMAIL -> ValidationStep.PHONE
            ValidationStep.OTP_EMAIL -> ValidationStep.EMAIL
            ValidationStep.PHONE -> ValidationStep.PWD
            ValidationStep.OTP_PHONE -> ValidationStep.PHONE
            else -> ValidationStep.FINISH
        }
    }

}
