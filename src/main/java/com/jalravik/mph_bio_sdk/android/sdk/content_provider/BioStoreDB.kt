/*
 * BioStoreDB is a static entry point for storing and reading users and biometric templates. It
 * does no storage work itself: each public method checks its callbacks and key argument for null,
 * then forwards the call to the engine delegate. Every forwarded call also receives the database
 * from db(context) and the context's ContentResolver. No method returns a value; results go to the
 * DataBaseAsyncCallbacks passed in. Template methods check arguments with NullChecks.checkNotNull,
 * while user methods and clear use Kotlin's require.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import android.content.Context
import com.dramevik.capturesdk.EngineHolder
import com.dramevik.capturesdk.NullChecks
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.DataBaseAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

object BioStoreDB {

    /**
     * Read from EngineHolder.instance when BioStoreDB is first initialized, so every method uses
     * that one delegate.
     */
    private var delegate = EngineHolder.instance

    @JvmStatic
    @Throws(com.dramevik.smartsdk.error.IllegalArgumentException::class)
    fun addTemplate(
        context: Context,
        template: IMorphoTemplate?,
        callbacks: DataBaseAsyncCallbacks<UUID>?
    ) {
        // The callbacks are checked before the template, so when both are null the callbacks check
        // runs first. The !! below relies on these checks having stopped a null value.
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(template, "template")

        delegate.addTemplate(
            db(context),
            resolver(context),
            template!!,
            callbacks!!
        )
    }

    @JvmStatic
    fun addUser(context: Context, user: IUser?, callbacks: DataBaseAsyncCallbacks<UUID>?) {
        // require throws IllegalArgumentException with this message on null. After it passes,
        // Kotlin smart-casts the value to non-null, which is why the user methods need no !! when
        // calling the delegate.
        require(callbacks != null) { "callbacks may not be null" }
        require(user != null) { "userUUID may not be null" }

        delegate.addUser(
            db(context),
            resolver(context),
            user,
            callbacks
        )
    }

    /**
     * Only the callbacks are checked, because clear takes no key. The Void type argument means the
     * callbacks get no result value.
     */
    @JvmStatic
    fun clear(context: Context, callbacks: DataBaseAsyncCallbacks<Void>?) {
        require(callbacks != null) { "callbacks may not be null" }

        delegate.clear(
            db(context),
            resolver(context),
            callbacks
        )
    }

    /**
     * The order of checks is callbacks, then templateId, the same as in the other template
     * methods.
     */
    @JvmStatic
    fun getTemplate(
        context: Context,
        templateId: UUID?,
        callbacks: DataBaseAsyncCallbacks<IMorphoTemplate>?
    ) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(templateId, "templateId")

        delegate.getTemplate(
            db(context),
            resolver(context),
            templateId!!,
            callbacks!!
        )
    }

    @JvmStatic
    fun getUser(context: Context, uuid: UUID?, callbacks: DataBaseAsyncCallbacks<IUser>?) {
        require(callbacks != null) { "callbacks may not be null" }
        require(uuid != null) { "uuid may not be null" }

        delegate.getUser(
            db(context),
            resolver(context),
            uuid,
            callbacks
        )
    }

    /**
     * Lists templates for one user and forwards only the user id. The overload below also filters
     * by biometric modality.
     */
    @JvmStatic
    fun listTemplates(
        context: Context,
        userId: UUID?,
        callbacks: DataBaseAsyncCallbacks<List<IMorphoTemplate>>?
    ) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(userId, "userId")

        delegate.listTemplates(
            db(context),
            resolver(context),
            userId!!,
            callbacks!!
        )
    }

    @JvmStatic
    fun listUsers(context: Context, callbacks: DataBaseAsyncCallbacks<List<IUser>>?) {
        require(callbacks != null) { "callbacks may not be null" }

        delegate.listUsers(
            db(context),
            resolver(context),
            callbacks
        )
    }

    /**
     * Removes a single template by its id. removeTemplateByUserId is the one that works per user.
     */
    @JvmStatic
    fun removeTemplate(context: Context, templateId: UUID?, callbacks: DataBaseAsyncCallbacks<Void>?) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(templateId, "templateId")

        delegate.removeTemplate(
            db(context),
            resolver(context),
            templateId!!,
            callbacks!!
        )
    }

    /**
     * The Int type argument means the delegate reports a number rather than Void, unlike
     * removeTemplate.
     */
    @JvmStatic
    fun removeTemplateByUserId(
        context: Context,
        userId: UUID?,
        callbacks: DataBaseAsyncCallbacks<Int>?
    ) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(userId, "userId")

        delegate.removeTemplateByUserId(
            db(context),
            resolver(context),
            userId!!,
            callbacks!!
        )
    }

    @JvmStatic
    fun removeUser(context: Context, uuid: UUID?, callbacks: DataBaseAsyncCallbacks<Void>?) {
        require(callbacks != null) { "callbacks may not be null" }
        require(uuid != null) { "uuid may not be null" }

        delegate.removeUser(
            db(context),
            resolver(context),
            uuid,
            callbacks
        )
    }

    /**
     * Unlike addTemplate, the callbacks type here is Void, so an update reports no result value.
     */
    @JvmStatic
    fun updateTemplate(
        context: Context,
        template: IMorphoTemplate?,
        callbacks: DataBaseAsyncCallbacks<Void>?
    ) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(template, "template")
        delegate.updateTemplate(
            db(context),
            resolver(context),
            template!!,
            callbacks!!
        )
    }

    @JvmStatic
    fun updateUser(context: Context, user: IUser?, callbacks: DataBaseAsyncCallbacks<Void>?) {
        require(callbacks != null) { "callbacks may not be null" }
        require(user != null) { "userUUID may not be null" }

        delegate.updateUser(
            db(context),
            resolver(context),
            user,
            callbacks
        )
    }

    /**
     * Overload that also requires a BiometricModality. It checks callbacks, userId and
     * biometricModality in that order before forwarding all three to the delegate.
     */
    @JvmStatic
    fun listTemplates(
        context: Context,
        userId: UUID?,
        biometricModality: BiometricModality?,
        callbacks: DataBaseAsyncCallbacks<List<IMorphoTemplate>>?
    ) {
        NullChecks.checkNotNull(callbacks, "callbacks")
        NullChecks.checkNotNull(userId, "userId")
        NullChecks.checkNotNull(biometricModality, "biometricModality")

        delegate.listTemplates(
            db(context),
            resolver(context),
            userId!!,
            biometricModality!!,
            callbacks!!
        )
    }

    /**
     * Gets the database from MorphoBioStoreDB.getInstance on every call; this object keeps no
     * reference to it.
     */
    private fun db(context: Context):IMorphoBioStoreDB{
        return MorphoBioStoreDB.getInstance(context);
    }

    /**
     * Taken from the context passed to each call, so no ContentResolver is stored in this object.
     */
    private fun resolver(context: Context): ContentResolver {
        return context.contentResolver
    }
}
