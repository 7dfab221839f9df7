/*
 * Wraps one SharedPreferences file with typed getters and savers; each getter returns the given
 * default when the key is absent.
 */
package net.selvalix.common

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes single values of one SharedPreferences file. set and save both apply at once.
 */
class PrefsHelper(context: Context, name: String, mode: Int) {
    /**
     * Opened once per helper, with the file name and mode given to the constructor.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(name, mode)

    fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    /**
     * apply() updates the in-memory values immediately and writes to disk in the background, so a
     * following get sees the new value but no write error reaches the caller.
     */
    fun setString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * An alias of setString; both write through the same editor call.
     */
    fun saveString(key: String, value: String?) = setString(key, value)

    fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    fun saveLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun saveInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)

    fun saveBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
}
