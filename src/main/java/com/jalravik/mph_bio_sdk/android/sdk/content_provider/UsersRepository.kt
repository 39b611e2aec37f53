/*
 * Keeps users as rows behind a content URI through a ContentResolver, each row holding "uuid_user"
 * and "name" columns. Reads turn cursor rows into Users through readUser. Lookups, existence
 * checks, updates and deletes all filter with the selection that forUserId builds. addUser throws
 * if the id already exists, and updateUser throws if it is missing, so neither writes in that
 * case. listUsers returns an empty list on any failure, while getUser throws.
 */
package com.jalravik.mph_bio_sdk.android.sdk.content_provider

import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import com.dramevik.capturesdk.CaptureUtils
import com.dramevik.capturesdk.SqlQuery
import com.dramevik.capturesdk.UserRepository
import com.dramevik.smartsdk.experimental.api.biostore.User

import java.util.NoSuchElementException
import java.util.UUID

class UsersRepository(
    private val contentUri: Uri,
    private val resolver: ContentResolver
) : UserRepository {
    override fun listUsers(): List<User> {
        return try {
            // A null projection, selection and sort order ask for every column of every row.
            val cursor = resolver.query(contentUri, null, null, null, null)
            cursor.use { c ->
                val users = mutableListOf<User>()
                // A null cursor or a cursor with no rows leaves the list empty.
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast) {
                        users.add(c.readUser())
                        c.moveToNext()
                    }
                    c.close()
                }
                users
            }
        } catch (e: Exception) {
            // Any exception, including a malformed uuid in one row, discards the rows already read
            // and returns an empty list.
            listOf()
        }
    }

    private fun queryForSingleUser(query: SqlQuery): User {
        val users = try {
            val cursor = CaptureUtils.queryCursor(resolver, contentUri, query)
            cursor.use { c ->
                val users = mutableListOf<User>()
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast) {
                        users.add(c.readUser())
                        c.moveToNext()
                    }
                    c.close()
                }
                users
            }
        } catch (e: Exception) {
            // Wraps query and parse failures alike, and puts the failing query in the message.
            throw RuntimeException("Error when getting single user for query : $query", e)
        }
        // If several rows match, the last one read is returned; if none match,
        // NoSuchElementException is thrown.
        return users.lastOrNull() ?: throw NoSuchElementException("User not found for query : $query")
    }

    private fun Cursor.readUser(): User {
        val name: String = CaptureUtils.readStringFromColumn(this, "name")
        // UUID.fromString throws on a malformed stored value; both callers catch that in their try
        // blocks.
        val uuid = UUID.fromString(
            CaptureUtils.readStringFromColumn(
                this,
                "uuid_user"
            )
        )
        return User(id = uuid, name = name)
    }

    override fun addUser(u: User): Uri? {
        // Existence is checked before inserting, so a duplicate id raises IllegalArgumentException
        // and nothing is inserted.
        if (userExists(u.id)) {
            throw IllegalArgumentException("user with id ${u.id} already exists")
        }
        // Returns the resolver's insert result, which may be null.
        return resolver.insert(contentUri, ContentValues().apply {
            put("uuid_user", u.id.toString())
            put("name", u.name)
        })
    }

    override fun clear() {
        // A null selection deletes every user row.
        resolver.delete(contentUri, null, null)
    }

    override fun getUser(userId: UUID): User {
        return queryForSingleUser(Companion.forUserId(userId))
    }

    private fun userExists(userId: UUID): Boolean {
        val result = CaptureUtils.exists(resolver, contentUri, Companion.forUserId(userId))
        val message = "for id:$userId , isUserExists=$result "
        return result

    }

    override fun removeUser(userId: UUID) {
        CaptureUtils.deleteRows(resolver, contentUri, Companion.forUserId(userId))
    }

    override fun updateUser(user: User): Int {
        // The existence check runs first, so an unknown id throws instead of updating zero rows.
        if (!userExists(user.id)) {
            throw NoSuchElementException("user with id=${user.id} doesn't exist")
        }
        // Rewrites both columns of the matching row, setting uuid_user to the same id it is
        // selected by.
        return CaptureUtils.updateRows(
            resolver,
            contentUri,
            ContentValues().apply {
                put(
                    "uuid_user",
                    user.id.toString()
                )
                put("name", user.name)
            },
            Companion.forUserId(user.id)
        )
    }

    companion object {
        private const val TAG = "UsersRepository"

        /**
         * Selects rows by uuid_user as a bound argument, using the UUID's string form so that it
         * matches the value addUser stores.
         */
        fun forUserId(id: UUID): SqlQuery {
            return SqlQuery(
                "uuid_user = ?",
                arrayOf(id.toString())
            )
        }
    }
}
