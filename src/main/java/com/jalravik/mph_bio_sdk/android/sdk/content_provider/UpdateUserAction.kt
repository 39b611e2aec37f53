/*
 * Defers writing an updated user to the store until invoked, passing the result of updateUser back
 * as Any?.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver

import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser

internal class UpdateUserAction(
    val db: IMorphoBioStoreDB,
    private val resolver: ContentResolver,
    private val user: IUser
) :
    () -> Any? {
    override fun invoke(): Any? = db.updateUser(resolver, user)
}
