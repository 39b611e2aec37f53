/*
 * Manages a SQLite database that holds a templates table and a users table, through
 * SQLiteOpenHelper. create opens biostore.db at schema version 1. onCreate builds both tables when
 * the database is first created. When the requested version is higher than the stored one,
 * onUpgrade drops both tables and rebuilds them, so every stored row is lost.
 */
package com.dramevik.capturesdk

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TemplateDatabaseHelper(
    context: Context?,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
) : SQLiteOpenHelper(context, name, null, version) {

    companion object {
        /** The helper of the biometric store's database (biostore.db, schema version 1). */
        @JvmStatic
        fun create(context: Context): TemplateDatabaseHelper = TemplateDatabaseHelper(context, "biostore.db", null, 1)
    }

    /**
     * Each templates row has its own uuid plus uuid_user, a TEXT column holding the same kind of
     * value as users.uuid_user. No foreign key is declared, so SQLite does not enforce any link
     * between the two tables.
     */
    private val createTemplatesSql =
        "CREATE TABLE templates (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " uuid TEXT, " +
                " uuid_user TEXT, " +
                " biometric_location TEXT, " +
                " biometric_modality TEXT, " +
                " type TEXT, " +
                " format TEXT, " +
                " source TEXT, " +
                " template BLOB )"

    private val createUsersSql =
        "CREATE TABLE users (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " uuid_user TEXT, " +
                " name TEXT )"

    /**
     * SQLiteOpenHelper runs this inside its own transaction when the database has no schema yet.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createTemplatesSql)
        db.execSQL(createUsersSql)
    }

    /**
     * Uses IF EXISTS so the drops succeed even when a table is missing. Dropping before onCreate
     * avoids "table already exists" errors when the tables are recreated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS templates")
        db.execSQL("DROP TABLE IF EXISTS users")
        onCreate(db)
    }
}
