/*
 * Closes a database or a cursor, and does nothing when given null.
 */
package net.selvalix.common

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

object SqlUtils {
    @JvmStatic fun close(db: SQLiteDatabase?) {
        db?.close()
    }

    @JvmStatic fun close(cursor: Cursor?) {
        cursor?.close()
    }
}
