/*
 * Defers fetching one user by id until invoked, passing back getUser's nullable result unchanged
 * to whoever calls the function.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser

import java.util.UUID

internal class GetUserAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val userId: UUID
) :
    () -> IUser? {
    override fun invoke(): IUser? = db.getUser(resolver, userId)
}
