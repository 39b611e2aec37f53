/*
 * Lists two OTP delivery channels, email and phone number, each with a string equal to its name.
 */
package com.mivero.cardsdkandroid.utils

enum class OTPType(val value: String) {
    EMAIL("EMAIL"),
    PHONENUMBER("PHONENUMBER")
}
