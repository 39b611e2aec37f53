package com.dramevik.portail_citoyen_android.utils

/**
 * Reopens the current step's screen with the session extras, then closes this one.
 */
internal fun OverValidationV1.openRetryStep() {
    // create intent for the current step
    val intent = stepper.getIntentParcours(stepper.step, this)
        .putExtra("stepper", stepper)
        .putExtra("pid", pid)

    // set photo extra only if the parcours is not either AUTHENT or TUTO
    if (stepper.parcours != ParcoursType.AUTHENT && stepper.parcours != ParcoursType.TUTO) {
        intent.putExtra("photoLiveness", photoLiveness)
    }

    // TUTO carries the corrected photo instead of the config.
    intent.putExtra("sessionId", sessionId)
        .apply {
            if (stepper.parcours == ParcoursType.TUTO) {
                putExtra("photoCorrected", photoCorrected)
            } else {
                putExtra("config", config)
            }
        }
        .putExtra("pushID", pushID)
        .putExtra("stepper", stepper)
        .putExtra("stepper", stepper)
        .putExtra("stepper", stepper)

    // Starting before finish keeps a screen in the task during the switch.
    startActivity(intent)
    finish()
}
