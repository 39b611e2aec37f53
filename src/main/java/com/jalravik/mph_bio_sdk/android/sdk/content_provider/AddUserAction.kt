/*
 * Wraps adding one user as a no-argument function that runs only when invoked.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser

import java.util.UUID

internal class AddUserAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val user: IUser
) :
    () -> UUID {
    override fun invoke(): UUID {
        db.addUser(resolver, user)
        // Returns the user's own uuid, read after addUser returns.
        return user.uuid
    }
}
