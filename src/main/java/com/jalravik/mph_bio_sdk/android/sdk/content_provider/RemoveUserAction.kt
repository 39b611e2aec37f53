/*
 * Defers removing one user by id until invoked; it returns Unit and drops any result of
 * removeUser.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import java.util.UUID

internal class RemoveUserAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val userId: UUID
) :
    () -> Unit {
    override fun invoke() {
        db.removeUser(resolver, userId)
    }
}
