/*
 * Progress codes for a card read, from waiting for a card to passive-authentication verification.
 */
package com.mivero.cardsdkandroid.card

enum class UserMessageStatus(val value: Int){
    STATUS_WAITING_FOR_CARD(1),
    STATUS_LDS_ESTABLISHING_SECURE_CHANNEL(2),
    STATUS_LDS_CHIP_AUTHENTICATION(3),
    STATUS_LDS_READING_USER_INFOS(4),
    STATUS_LDS_READING_USER_PHOTO(5),
    STATUS_LDS_PASSIVE_AUTHENTICATION_VERIFYING(6)
}
