/*
 * Maps each authentication factor to the string code searched for in selected suites.
 */
package com.mivero.cardsdkandroid.model.internal

enum class AvailableAF(val af : String) {
    AFT_CARD_PACA("AFT-CARD-PACA"),
    AFT_CARD_PIN("AFT-CARD-PIN"),
    AFT_BIOFAC("AFT-BIOFAC"),
    AFT_CLUF("AFT-CLUF")
}
