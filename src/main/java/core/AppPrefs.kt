/*
 * Wraps one private SharedPreferences file in a process-wide instance. Call init before
 * getInstance. Writes go through apply, so the in-memory values change at once and the disk write
 * happens later.
 */
package core

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/**
 * The app's one SharedPreferences store. Objects are kept as JSON, and getLong reads the numbers
 * that putString stores as text.
 */
class AppPrefs private constructor(private val prefs: SharedPreferences) {

    fun getString(key: String, default: String? = null): String? = prefs.getString(key, default)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Missing or non-numeric text gives the default. For example, "42" reads as 42, while "abc"
     * returns default.
     */
    fun getLong(key: String, default: Long): Long = getString(key)?.toLongOrNull() ?: default

    fun remove(key: String) = prefs.edit().remove(key).apply()

    /**
     * storeObject(key, null) stores the text "null". Gson reads that back as null, so the default
     * is returned.
     */
    fun <T> getObject(key: String, type: Class<T>, default: T?): T? =
        getString(key)?.let { Gson().fromJson(it, type) } ?: default

    fun storeObject(key: String, value: Any?) = putString(key, Gson().toJson(value))

    companion object {
        private var instance: AppPrefs? = null

        fun init(context: Context) {
            instance = AppPrefs(context.getSharedPreferences("reaports", Context.MODE_PRIVATE))
        }

        // Throws NullPointerException until init has run.
        fun getInstance(): AppPrefs = instance!!
    }
}
