/*
 * Opens the app's SQLite database through one shared helper per process and creates the doors
 * table on first open. Any version change drops the doors table and recreates it with initial
 * values, so stored door states do not survive an upgrade.
 */
package net.selvalix.elf.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AkalDatabase private constructor(context: Context) : SQLiteOpenHelper(context, AkalDatabase.DB_NAME, null, AkalDatabase.CURRENT_VERSION) {

    override fun onCreate(database: SQLiteDatabase) {
        DoorsTable.createTableAndInitialize(database)
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        database.execSQL("DROP TABLE IF EXISTS " + DoorsTable.TABLE_NAME)
        onCreate(database)
    }

    companion object {

        private val CURRENT_VERSION = 14
        private val DB_NAME = "AkalDatabase"

        private var singletonDatabase: AkalDatabase? = null

        /**
         * Synchronized so concurrent first calls build only one helper; only the context from the
         * first call is kept.
         */
        @Synchronized
        fun getInstance(context: Context): AkalDatabase {
            if (singletonDatabase == null) {
                singletonDatabase = AkalDatabase(context)
            }
            return singletonDatabase!!
        }
    }
}
