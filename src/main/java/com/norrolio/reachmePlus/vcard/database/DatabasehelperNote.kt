/*
 * A thin SQLiteOpenHelper wrapper that runs SQL strings from callers against the writable
 * database. It creates no tables itself, so the schema must come from the SQL that callers send
 * through query.
 */
package com.norrolio.reachmePlus.vcard.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabasehelperNote : SQLiteOpenHelper {

    fun query(sql: String?) {
        val writableDatabase = writableDatabase
        writableDatabase.execSQL(sql)

    }

    /**
     * The caller owns the returned Cursor and must close it after reading.
     */
    fun querydata(sql: String?): Cursor {
        val writableDatabase = writableDatabase
        return writableDatabase.rawQuery(sql, null)
    }

    constructor(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int)
            : super(context, name, factory, version) {

    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, i: Int, i1: Int) {
    }

}
