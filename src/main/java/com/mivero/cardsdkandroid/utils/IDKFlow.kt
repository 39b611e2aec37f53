/*
 * Names the steps of the identity flow, from SDK init through card reading and face biometrics to
 * the end, each carrying a string equal to its name.
 */
package com.mivero.cardsdkandroid.utils

enum class IDKFlow(val stringValue: String) {
    INIT_SDK("INIT_SDK"),
    START_AUTHENT("START_AUTHENT"),
    NEED_CAN_OR_MRZ("NEED_CAN_OR_MRZ"),
    NEED_PIN_OR_FINGERPRINT("NEED_PIN_OR_FINGERPRINT"),
    READ_CARD("READ_CARD"),
    PREPARE_BIO_FACE("PREPARE_BIO_FACE"),
    NEED_FACE_BIO("NEED_FACE_BIO"),
    NEED_CLUF("NEED_CLUF"),
    END_FLOW("END_FLOW")
}
