/*
 * Exposes template and user records from a local SQLite database through the Android
 * ContentProvider interface. Each CRUD call passes its URI, and for query, update and delete also
 * the caller's selection, through a mapper function that picks the table name and the final
 * selection. The call then runs on the helper's database. The mappers are closures built once in
 * onCreate around a shared UriResolver, so onCreate must finish before any other call. An
 * unrecognised URI makes every operation throw IllegalArgumentException.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.dramevik.capturesdk.BiometricsDataStore.Provider as BiometricsDataStoreProvider
import com.dramevik.capturesdk.TemplateDatabaseHelper
import com.dramevik.capturesdk.TemplatesTable
import com.dramevik.capturesdk.UsersTable
import java.util.Objects

class BioStoreProvider : ContentProvider() {
    lateinit var sqliteHelper: TemplateDatabaseHelper
    lateinit var templatesContract: TemplatesTable
    lateinit var usersContract: UsersTable

    /**
     * Decides which kind of URI a request targets, and every mapper and getType rely on it. It is
     * built from the app id in onCreate.
     */
    lateinit var uriResolver: UriResolver
    /**
     * The four mappers return the table name plus either the selection to apply or, for insert,
     * the base URI that the new row's id is appended to.
     */
    lateinit var selectQueryMapper: (Uri, String?) -> Pair<String, String?>
    lateinit var insertQueryMapper: (Uri) -> Pair<String, Uri>
    lateinit var deleteQueryMapper: (Uri, String?) -> Pair<String, String?>
    lateinit var updateQueryMapper: (Uri, String?) -> Pair<String, String?>

    /**
     * Only the two directory kinds and the two item kinds have a MIME type. Any other URI throws
     * instead of returning null.
     */
    override fun getType(uri: Uri): String? {
        return when (uriResolver.resolve(uri)) {
            DIRECTORY_TEMPLATES -> templatesContract.uris.directoryType  // MIME type of all templates
            DIRECTORY_USERS -> usersContract.uris.directoryType  // MIME type of all users

            ITEM_TEMPLATE -> templatesContract.uris.itemType  // MIME type of a single template
            ITEM_USER -> usersContract.uris.itemType  // MIME type of a single user
            else -> throw IllegalArgumentException("Unsupported URI: $uri")
        }
    }

    /**
     * Every lateinit field is assigned here. A CRUD call that runs before this throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate(): Boolean {
        val context: Context = Objects.requireNonNull(context)!!
        val dataStore = BiometricsDataStoreProvider.getInstance(context)
        val appId = dataStore.getAppId()

        templatesContract = dataStore.getPreferences()
        usersContract = dataStore.getLocalStore()

        sqliteHelper = TemplateDatabaseHelper.create(context)
        // The resolver must exist before the mappers below are built, since each closure captures
        // this instance.
        uriResolver = UriResolver(appId)
        //setup mappers
        selectQueryMapper = mapUrlToSelectQuery(uriResolver)
        insertQueryMapper = mapUrlToInsertQuery(uriResolver, templatesContract, usersContract)
        deleteQueryMapper = mapUrlToDeleteQuery(uriResolver)
        updateQueryMapper = mapUrlToUpdateQuery(uriResolver)
        return true
    }

    /**
     * Returns the number of rows removed. For an item URI the mapper has already combined the id
     * condition with the caller's selection.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, argSelection) = deleteQueryMapper.invoke(uri, selection)
        return sqliteHelper.writableDatabase.delete(table, argSelection, selectionArgs)
    }

    /**
     * Only directory URIs are accepted here; item URIs throw in the mapper.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // This uri shadows the parameter: it is the table's content URI from the contract, not the
        // request URI.
        val (table, uri) = insertQueryMapper.invoke(uri)
        val id = sqliteHelper.writableDatabase.insert(table, null, values)
        // SQLiteDatabase.insert returns -1 on failure, and that value is appended as-is. For
        // example, a new row 12 yields contentUri/12.
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Item URIs ignore the caller's selection, so only their id limits the rows. The caller's
     * selectionArgs and sortOrder are still passed through unchanged.
     */
    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val (table, argSelection) = selectQueryMapper.invoke(uri, selection)

        return sqliteHelper.writableDatabase.query(
            table,
            projection,
            argSelection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        // Mirrors delete. The count returned is the number of rows changed.
        val (table, argSelection) = updateQueryMapper.invoke(uri, selection)
        return sqliteHelper.writableDatabase.update(table, values, argSelection, selectionArgs)
    }

    companion object {
        /**
         * Narrows a selection to the id in the URI's last path segment. For …/7 with "name=?" it
         * gives "_id=7 AND name=?", and with a null or empty selection it gives "_id=7". A
         * non-numeric last segment throws NumberFormatException.
         */
        private fun buildIdSelection(uri: Uri, selection: String?): String {
            return ("_id=" + ContentUris.parseId(uri)
                    + if (!TextUtils.isEmpty(selection)) " AND $selection" else "")
        }

        /**
         * Unlike the delete and update mappers, item URIs here use only "_id=<id>" and do not
         * append the caller's selection.
         */
        fun mapUrlToSelectQuery(uriResolver: UriResolver): (Uri, String?) -> Pair<String, String?> =
            { uri: Uri, selection: String? ->
                when (uriResolver.resolve(uri)) {
                    DIRECTORY_TEMPLATES -> Pair("templates", selection)
                    DIRECTORY_USERS -> Pair("users", selection)
                    ITEM_TEMPLATE -> Pair("templates", "_id=" + ContentUris.parseId(uri))
                    ITEM_USER -> Pair("users", "_id=" + ContentUris.parseId(uri))
                    else -> throw IllegalArgumentException("Unsupported URI: $uri")
                }
            }

        /**
         * Rows can only be added through directory URIs. The returned base URI comes from the
         * matching contract rather than from the request.
         */
        fun mapUrlToInsertQuery(
            uriResolver: UriResolver,
            templatesContract: TemplatesTable,
            usersContract: UsersTable
        ): (Uri) -> Pair<String, Uri> =
            { uri: Uri ->
                when (uriResolver.resolve(uri)) {
                    DIRECTORY_TEMPLATES -> Pair("templates", templatesContract.uris.contentUri)
                    DIRECTORY_USERS -> Pair("users", usersContract.uris.contentUri)
                    else -> throw IllegalArgumentException("Unsupported URI: $uri")
                }
            }

        /**
         * For item URIs, buildIdSelection ANDs the id with any caller selection, so it cannot
         * reach rows outside that id.
         */
        fun mapUrlToDeleteQuery(uriResolver: UriResolver): (Uri, String?) -> Pair<String, String?> =
            { uri: Uri, selection: String? ->
                when (uriResolver.resolve(uri)) {
                    DIRECTORY_TEMPLATES -> Pair("templates", selection)
                    ITEM_TEMPLATE -> Pair("templates", buildIdSelection(uri, selection))
                    DIRECTORY_USERS -> Pair("users", selection)
                    ITEM_USER -> Pair("users", buildIdSelection(uri, selection))
                    else -> throw IllegalArgumentException("Unsupported URI: $uri")
                }
            }

        fun mapUrlToUpdateQuery(uriResolver: UriResolver): (Uri, String?) -> Pair<String, String?> =
            { uri: Uri, selection: String? ->
                when (uriResolver.resolve(uri)) {
                    DIRECTORY_TEMPLATES -> Pair("templates", selection)
                    ITEM_TEMPLATE -> Pair("templates", buildIdSelection(uri, selection))
                    DIRECTORY_USERS -> Pair("users", selection)
                    ITEM_USER -> Pair("users", buildIdSelection(uri, selection))
                    else -> throw IllegalArgumentException("Unsupported URI: $uri")
                }
            }
    }
}
