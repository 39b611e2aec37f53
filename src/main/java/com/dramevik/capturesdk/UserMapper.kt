/*
 * Converts biostore User objects into the content-provider helper's IUser form, copying id into
 * uuid and copying name.
 */
package com.dramevik.capturesdk

import com.dramevik.smartsdk.experimental.api.biostore.User
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser

object UserMapper {
    /**
     * Creates one helper User per input, so the output keeps the input's size and order. An empty
     * list maps to an empty list.
     */
    fun toIUsers(us: List<User>): List<IUser> = us.map { u ->
        com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.User().apply {
            uuid = u.id
            name = u.name
        }
    }
}
