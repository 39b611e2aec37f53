/*
 * Each EngineHolder extension here builds an action from the store, the resolver and its arguments
 * and passes it to a private run helper. The typed run adapts the DataBaseAsyncCallbacks with
 * AsyncCallbacks.fromDataBaseCallbacks and submits to EngineHolder.asyncEngine, and the lambda run
 * first turns a body with no result into a Void action. Operations with a result hand their action
 * object to AsyncActions.action. Clear, updates and single-item removals use the lambda form, so
 * their results are dropped and callbacks get Void.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import com.dramevik.capturesdk.EngineHolder
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncAction
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncActions
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.AsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.async.DataBaseAsyncCallbacks
import com.jalravik.mph_bio_sdk.android.sdk.content_provider.helper.IUser
import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.IMorphoTemplate
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.BiometricModality
import java.util.UUID

// The store operations BioStoreDB hands to the engine: each runs its action on the engine's
// background pool and gives the result, or the error, to the callbacks on the main thread.

private fun <A> EngineHolder.run(action: AsyncAction<A>, callbacks: DataBaseAsyncCallbacks<A>) =
    EngineHolder.asyncEngine.submit(action, AsyncCallbacks.fromDataBaseCallbacks(callbacks))

/**
 * The cast is unchecked so that voidAction's result fits DataBaseAsyncCallbacks<Void>.
 */
@Suppress("UNCHECKED_CAST")
private fun EngineHolder.run(body: () -> Unit, callbacks: DataBaseAsyncCallbacks<Void>) =
    run(AsyncActions.voidAction(body) as AsyncAction<Void>, callbacks)

internal fun EngineHolder.addTemplate(
    db: IMorphoBioStoreDB, resolver: ContentResolver, template: IMorphoTemplate, callbacks: DataBaseAsyncCallbacks<UUID>
) = run(AsyncActions.action(AddTemplateAction(db, resolver, template)), callbacks)

internal fun EngineHolder.addUser(
    db: IMorphoBioStoreDB, resolver: ContentResolver, user: IUser, callbacks: DataBaseAsyncCallbacks<UUID>
) = run(AsyncActions.action(AddUserAction(db, resolver, user)), callbacks)

/**
 * ClearAction's return value is dropped, so callbacks learn only success or failure.
 */
internal fun EngineHolder.clear(db: IMorphoBioStoreDB, resolver: ContentResolver, callbacks: DataBaseAsyncCallbacks<Void>) =
    run({ ClearAction(db, resolver)() }, callbacks)

/**
 * The !! throws NullPointerException inside the action when the lookup yields null, so onSuccess
 * never receives a null template.
 */
internal fun EngineHolder.getTemplate(
    db: IMorphoBioStoreDB, resolver: ContentResolver, templateId: UUID, callbacks: DataBaseAsyncCallbacks<IMorphoTemplate>
) = run(AsyncActions.action { GetTemplateAction(db, resolver, templateId)()!! }, callbacks)

/**
 * The same holds for users: a null lookup fails the action instead of reaching onSuccess.
 */
internal fun EngineHolder.getUser(
    db: IMorphoBioStoreDB, resolver: ContentResolver, userId: UUID, callbacks: DataBaseAsyncCallbacks<IUser>
) = run(AsyncActions.action { GetUserAction(db, resolver, userId)()!! }, callbacks)

internal fun EngineHolder.listTemplates(
    db: IMorphoBioStoreDB, resolver: ContentResolver, userId: UUID, callbacks: DataBaseAsyncCallbacks<List<IMorphoTemplate>>
) = run(AsyncActions.action(ListTemplatesAction(db, resolver, userId)), callbacks)

/**
 * The modality overload swaps in ListTemplatesByModalityAction and keeps the same callbacks type.
 */
internal fun EngineHolder.listTemplates(
    db: IMorphoBioStoreDB,
    resolver: ContentResolver,
    userId: UUID,
    modality: BiometricModality,
    callbacks: DataBaseAsyncCallbacks<List<IMorphoTemplate>>
) = run(AsyncActions.action(ListTemplatesByModalityAction(db, resolver, userId, modality)), callbacks)

internal fun EngineHolder.listUsers(
    db: IMorphoBioStoreDB, resolver: ContentResolver, callbacks: DataBaseAsyncCallbacks<List<IUser>>
) = run(AsyncActions.action(ListUsersAction(db, resolver)), callbacks)

internal fun EngineHolder.removeTemplate(
    db: IMorphoBioStoreDB, resolver: ContentResolver, templateId: UUID, callbacks: DataBaseAsyncCallbacks<Void>
) = run({ RemoveTemplateAction(db, resolver, templateId)() }, callbacks)

/**
 * Unlike removeTemplate and removeUser, this passes the action's Int result on to onSuccess.
 */
internal fun EngineHolder.removeTemplateByUserId(
    db: IMorphoBioStoreDB, resolver: ContentResolver, userId: UUID, callbacks: DataBaseAsyncCallbacks<Int>
) = run(AsyncActions.action(RemoveTemplateByUserIdAction(db, resolver, userId)), callbacks)

internal fun EngineHolder.removeUser(
    db: IMorphoBioStoreDB, resolver: ContentResolver, userId: UUID, callbacks: DataBaseAsyncCallbacks<Void>
) = run({ RemoveUserAction(db, resolver, userId)() }, callbacks)

/**
 * Whatever UpdateTemplateAction returns is discarded, and callbacks get Void.
 */
internal fun EngineHolder.updateTemplate(
    db: IMorphoBioStoreDB, resolver: ContentResolver, template: IMorphoTemplate, callbacks: DataBaseAsyncCallbacks<Void>
) = run({ UpdateTemplateAction(db, resolver, template)() }, callbacks)

internal fun EngineHolder.updateUser(
    db: IMorphoBioStoreDB, resolver: ContentResolver, user: IUser, callbacks: DataBaseAsyncCallbacks<Void>
) = run({ UpdateUserAction(db, resolver, user)() }, callbacks)
