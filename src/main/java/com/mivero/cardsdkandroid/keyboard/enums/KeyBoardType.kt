/*
 * Two keyboard kinds, PIN and CAN, visible only inside this module.
 */
package com.mivero.cardsdkandroid.keyboard.enums

internal enum class KeyBoardType {
    PIN, CAN
}
