/*
 * Holds one SQLite helper for app.db. It is created on first use and replaced whenever the SDK's
 * context changes. Each DAO is an inner class that queries through its helper's readable or
 * writable database. Downloads map a post id to any number of file paths, and search history is
 * read back per user, newest first.
 */
package core

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.melvibex.app.models.PostWithDownloadsEntityModel
import com.melvibex.app.models.SearchHistoryEntityModel
import com.melvibex.asdk.ReaportsSDK

/** The app's own tables (downloads, search history), opened with the SDK's context (ReaportsSDK.init first). */
object AppProvider {
    private var db: AppDatabase? = null

    /** Opened again when the SDK was started with another context (each Robolectric test has its own). */
    @Synchronized
    fun getDatabase() = db?.takeIf { it.context === ReaportsSDK.context } ?: AppDatabase(ReaportsSDK.context).also { db = it }

    /**
     * The schema version is 1 and onUpgrade is empty, so raising the version leaves existing
     * tables as they are.
     */
    class AppDatabase(val context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // There is no key or unique constraint. Inserting the same post and path twice gives
            // two rows, and both paths come back.
            db.execSQL("CREATE TABLE downloads(post_id INTEGER, path TEXT)")
            // Column order must match the indexes 0 to 6 that getByUserId reads after SELECT *.
            db.execSQL("CREATE TABLE search_history(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, pk INTEGER, username TEXT, full_name TEXT, profile_pic_url TEXT, time INTEGER)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        fun postDownloadsDao() = PostDownloadsDao()
        fun searchHistoryDao() = SearchHistoryDao()

        inner class PostDownloadsDao {
            fun getPostWithDownloads(id: Int?): PostWithDownloadsEntityModel? =
                readableDatabase.rawQuery("SELECT path FROM downloads WHERE post_id = ?", arrayOf("$id")).use { c ->
                    val paths = generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
                    // A null id, or a post with no rows, gives null rather than an empty path
                    // list.
                    if (id == null || paths.isEmpty()) null else PostWithDownloadsEntityModel(id, paths)
                }

            fun insert(postId: Int, path: String) {
                writableDatabase.insert("downloads", null, ContentValues().apply {
                    put("post_id", postId); put("path", path)
                })
            }
        }

        /**
         * getByUserId compares ifnull(user_id, 0) with the bound text cast to an integer. So
         * userId null and userId 0 both read the rows stored with NULL or 0.
         */
        inner class SearchHistoryDao {
            /** Newest first; a null user id reads the entries stored without one. */
            fun getByUserId(userId: Long?): List<SearchHistoryEntityModel>? =
                readableDatabase.rawQuery(
                    "SELECT * FROM search_history WHERE ifnull(user_id, 0) = CAST(? AS INTEGER) ORDER BY time DESC",
                    arrayOf("${userId ?: 0}")
                ).use { c ->
                    generateSequence {
                        // Index 1 is checked with isNull first because getLong alone does not
                        // report a NULL.
                        if (!c.moveToNext()) null else SearchHistoryEntityModel(
                            c.getLong(0), if (c.isNull(1)) null else c.getLong(1), c.getLong(2),
                            c.getString(3), c.getString(4), c.getString(5), c.getLong(6)
                        )
                    }.toList()
                }

            fun insert(e: SearchHistoryEntityModel) {
                writableDatabase.insert("search_history", null, ContentValues().apply {
                    // A null userId is stored as NULL, and time is the column that orders the
                    // reads.
                    put("user_id", e.userId); put("pk", e.pk); put("username", e.username)
                    put("full_name", e.full_name); put("profile_pic_url", e.profile_pic_url); put("time", e.time)
                })
            }
        }
    }
}
