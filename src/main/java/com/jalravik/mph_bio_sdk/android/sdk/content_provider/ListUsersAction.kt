/*
 * Defers the store's listUsers call until invoked and returns its list as is, taking no filter
 * beyond the resolver.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser

internal class ListUsersAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver
) :
    () -> List<IUser> {
    override fun invoke(): List<IUser> = db.listUsers(resolver)
}
