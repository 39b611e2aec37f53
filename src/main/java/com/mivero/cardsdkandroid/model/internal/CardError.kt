/*
 * Lists card result codes by their numeric value.
 */
package com.mivero.cardsdkandroid.model.internal

enum class CardError(val code: Long) {
    OK(0L),
    BAD_CAN_OR_MRZ(2155872777L),
    CARD_CONNECTION_LOST(2155872512L),
    NO_CARD_DATA(2155872257L),
    BAD_PIN(2155873283L),
    PIN_BLOCKED(2155873286);



    companion object {
        /**
         * Throws NoSuchElementException for any code not listed, since first has no fallback.
         */
        fun fromInt(code: Long) = CardError.values().first { it.code == code }
    }
}
