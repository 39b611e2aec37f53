/*
 * Each instance draws a random UUID when constructed and starts with an empty name.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper

import java.util.UUID

/** A user of the biometric store, with a new id unless set. */
class User : IUser {
    override var uuid: UUID = UUID.randomUUID()
    override var name: String = ""
}
