/*
 * Stores each Door's state as a row keyed by its Door.Id name and rebuilds a Door map from those
 * rows. Reads go through theDoorInfo. When fewer distinct doors are read than Door.Id has values,
 * getDoors inserts the Thanksgiving doors and reads again, while a SQLite error instead yields
 * every door as UNTOUCHED. Each public method opens the database itself and closes it in finally.
 */
package net.selvalix.elf.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import net.selvalix.common.SqlUtils
import net.selvalix.common.UuidUtils
import net.selvalix.elf.doorsactivity.Door
import java.util.EnumMap
import java.util.UUID

class DoorsTable(context: Context) {

    private val database: AkalDatabase

    object COLUMNS {

        const val ID = "id"
        const val UUID = "uuid"
        const val NAME = "name"
        const val STATE = "state"

    }

    init {
        this.database = AkalDatabase.getInstance(context)
    }

    fun clear() {
        var db: SQLiteDatabase? = null
        try {
            db = database.writableDatabase
            db.delete(DoorsTable.TABLE_NAME, null, null)
        } finally {
            SqlUtils.close(db)
        }
    }

    /**
     * Example: rows for every id except the three Thanksgiving ones give a short map, so the
     * exception triggers addThanksgivingDoors and a second query.
     */
    private fun getDoors(): Map<Door.Id, Door> {
        try {
            return theDoorInfo
        } catch (e: BadDoorCountInDbException) {
            addThanksgivingDoors()
            return theDoorInfo
        }

    }

    /**
     * Copies into a new HashMap, so removing the three Thanksgiving ids leaves the map from
     * getDoors unchanged; absent ids are skipped.
     */
    fun getChristmasDoors(): Map<Door.Id, Door> {
        val doorMap = HashMap(getDoors())
        if (doorMap.containsKey(Door.Id.THANKSGIVING_01_DINE))
            doorMap.remove(Door.Id.THANKSGIVING_01_DINE)
        if (doorMap.containsKey(Door.Id.THANKSGIVING_02_SLEEP))
            doorMap.remove(Door.Id.THANKSGIVING_02_SLEEP)
        if (doorMap.containsKey(Door.Id.THANKSGIVING_03_PAINT_MENU))
            doorMap.remove(Door.Id.THANKSGIVING_03_PAINT_MENU)
        return doorMap
    }

    /**
     * Each access runs a fresh query; nothing is cached.
     */
    val allDoors: Map<Door.Id, Door>
        get() = getDoors()

    private val theDoorInfo: Map<Door.Id, Door>
        get() {
            var doorMap: MutableMap<Door.Id, Door> = EnumMap(Door.Id::class.java)
            var db: SQLiteDatabase? = null
            var cursor: Cursor? = null
            try {
                db = database.readableDatabase
                // The order of this array fixes the cursor indexes below: 0 is name and 1 is
                // state.
                val columns = arrayOf(COLUMNS.NAME, COLUMNS.STATE)
                cursor = db.query(DoorsTable.TABLE_NAME, columns, null, null, null, null, null)
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    val stateString = cursor.getString(1)
                    val state = Door.State.parse(stateString)
                    // valueOf throws IllegalArgumentException for a name not in Door.Id, and that
                    // exception is not caught here.
                    val id = Door.Id.valueOf(name)
                    val door = Door.fromId(id)
                    door.state = state
                    doorMap.put(id, door)
                }
                // Repeated names collapse into one map key, so duplicate rows cannot make up a
                // shortfall.
                if (doorMap.size != Door.Id.values().size) {
                    throw BadDoorCountInDbException()
                }
            } catch (e: SQLiteException) {
                e.printStackTrace()
                doorMap = makeFakeDoorsAfterCrash()
            } finally {
                SqlUtils.close(cursor)
                SqlUtils.close(db)
            }

            return doorMap
        }

    /**
     * insert uses replace, but no column other than the auto-assigned id is unique, so each door
     * here is added as a new row.
     */
    private fun addThanksgivingDoors() {
        var db: SQLiteDatabase? = null
        try {
            db = database.writableDatabase
            val doors = Door.createThanksgivingDoorsWithInitialValue()
            for (door in doors.values) {
                insert(door, db)
            }
        } finally {
            SqlUtils.close(db)
        }
    }

    /**
     * Fallback after a SQLite error: one Door per id, all UNTOUCHED, and nothing is written back
     * to the table.
     */
    private fun makeFakeDoorsAfterCrash(): MutableMap<Door.Id, Door> {
        val map: MutableMap<Door.Id, Door> = EnumMap(Door.Id::class.java)
        for (id in Door.Id.values()) {
            val door = Door.fromId(id)
            door.state = Door.State.UNTOUCHED
            map.put(id, door)
        }
        return map
    }

    fun update(door: Door): Boolean {
        val db = database.writableDatabase
        try {
            return update(door, db)
        } finally {
            SqlUtils.close(db)
        }
    }

    fun insert(door: Door): Boolean {
        val db = database.writableDatabase
        try {
            return insert(door, db)
        } finally {
            SqlUtils.close(db)
        }
    }

    /**
     * Thrown only by theDoorInfo to signal that getDoors should insert the Thanksgiving doors.
     */
    private inner class BadDoorCountInDbException : RuntimeException()

    companion object {

        const val TABLE_NAME = "DoorsTable"
        /**
         * modifiedTime is filled only by its default on insert; update does not change it.
         */
        private const val SQL_CREATE_TABLE = "" +
                "CREATE TABLE " + TABLE_NAME + " (" +
                COLUMNS.ID + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, " +
                " " + COLUMNS.UUID + " BLOB, " +
                " modifiedTime DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                " " + COLUMNS.NAME + " STRING, " +
                " " + COLUMNS.STATE + " STRING" +
                ") "

        /**
         * Called from AkalDatabase.onCreate, both on first open and after onUpgrade drops the
         * table.
         */
        @JvmStatic
        fun createTableAndInitialize(database: SQLiteDatabase) {
            database.execSQL(SQL_CREATE_TABLE)
            insertInitialValues(database)
        }

        private fun insertInitialValues(db: SQLiteDatabase) {
            for (door in Door.createDoorsWithInitialValue().values) {
                insert(door, db)
            }
        }

        private fun update(door: Door, db: SQLiteDatabase): Boolean {
            val row = ContentValues(1)
            row.put(COLUMNS.STATE, door.state.name)
            // The filter matches every row with this name, so when two rows share it the count is
            // 2 and the method returns false even though both rows changed.
            return db.update(TABLE_NAME, row, COLUMNS.NAME + " = '" + door.id.name + "'", null) == 1

        }

        private fun insert(door: Door, db: SQLiteDatabase): Boolean {
            val row = ContentValues(3)
            row.put(COLUMNS.NAME, door.id.name)
            val uuid = UUID.randomUUID()
            row.put(COLUMNS.UUID, UuidUtils.uuidToSqlLiteString(uuid))
            row.put(COLUMNS.STATE, door.state.name)
            // replace returns the new row id, or -1 on error, which this method turns into false.
            val insertedId = db.replace(TABLE_NAME, null, row)
            return insertedId != -1L
        }
    }
}
