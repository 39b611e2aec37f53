/*
 * Sources of an IDKTransaction: OTP or authentication push, QR code, intent.
 */
package com.mivero.cardsdkandroid.model

enum class IDKTransactionType {
    NOTIFICATION_OTP,
    NOTIFICATION_AUTHENT,
    QR_CODE_AUTHENT,
    INTENT_AUTHENT
}
