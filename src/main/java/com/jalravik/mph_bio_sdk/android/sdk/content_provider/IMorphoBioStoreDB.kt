/*
 * Every operation takes the ContentResolver to work through as its first argument, and users and
 * templates are both identified by UUID. Adds return a nullable Uri, updates and removal by user
 * id return an Int, and the other removals return nothing.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import android.net.Uri
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricLocation
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

/** The biometric store: users and their templates, through the app's content resolver. */
interface IMorphoBioStoreDB {
    fun addUser(appResolver: ContentResolver, user: IUser): Uri?

    fun getUser(appResolver: ContentResolver, uuid: UUID): IUser

    fun updateUser(appResolver: ContentResolver, user: IUser): Int

    fun addTemplate(appResolver: ContentResolver, template: IMorphoTemplate): Uri?

    fun clear(appResolver: ContentResolver): Boolean

    fun getTemplate(appResolver: ContentResolver, id: UUID): IMorphoTemplate

    /**
     * Looks up one template by its owner, modality and location, not by template id.
     */
    fun getTemplate(appResolver: ContentResolver, userId: UUID, biometricModality: BiometricModality, biometricLocation: BiometricLocation): IMorphoTemplate

    fun listTemplates(appResolver: ContentResolver, userId: UUID): List<IMorphoTemplate>

    /**
     * Like the overload above, but limited to one biometric modality.
     */
    fun listTemplates(appResolver: ContentResolver, userId: UUID, modality: BiometricModality): List<IMorphoTemplate>

    fun listUsers(appResolver: ContentResolver): List<IUser>

    fun removeTemplate(appResolver: ContentResolver, id: UUID)

    fun removeTemplateByUserId(appResolver: ContentResolver, id: UUID): Int

    fun removeUser(appResolver: ContentResolver, userId: UUID)

    fun updateTemplate(appResolver: ContentResolver, template: IMorphoTemplate): Int
}
