package com.melvibex.asdk.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.database.models.MediaDeletedUserModel
import com.melvibex.asdk.database.models.MediaModel
import com.melvibex.asdk.database.models.NotificationModel
import com.melvibex.asdk.database.models.StoryModel
import com.melvibex.asdk.database.models.UserStatsModel
import com.melvibex.asdk.enums.NotificationTypes
import com.melvibex.asdk.models.UserShort

/**
 * The synced data of one account (one file each): the last snapshot of its followers, followings,
 * medias with likers and commenters, stories with viewers, liked and tagged medias; what changed
 * between syncs (event: the users gained, lost, blocking or closed; deleted likes and comments);
 * stalker candidates, notifications, favourites and the daily counts. users holds everyone's metadata.
 */
class ReaportsDatabase(context: Context, val account: Long) :
    SQLiteOpenHelper(context, "reaports_$account.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) = listOf(
        "users(id INTEGER PRIMARY KEY, name TEXT, full TEXT, pic TEXT, priv INTEGER, ver INTEGER)",
        "follower(uid INTEGER PRIMARY KEY)",
        "following(uid INTEGER PRIMARY KEY)",
        "media(id TEXT PRIMARY KEY, type INTEGER, taken INTEGER, img TEXT, likes INTEGER, comments INTEGER, views INTEGER)",
        "likes(media TEXT, uid INTEGER)",
        "comments(media TEXT, uid INTEGER, id TEXT)",
        "story(id TEXT PRIMARY KEY, taken INTEGER, type INTEGER, img TEXT, video TEXT)",
        "viewer(story TEXT, uid INTEGER)",
        "liked(media TEXT, uid INTEGER)",
        "tagged(media TEXT, uid INTEGER)",
        "event(uid INTEGER PRIMARY KEY, kind TEXT, time INTEGER)",
        "deleted(uid INTEGER, media TEXT, kind TEXT, time INTEGER)",
        "stalker(uid INTEGER PRIMARY KEY, seen INTEGER DEFAULT 0)",
        "notification(id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, uid INTEGER, time INTEGER)",
        "fav(uid INTEGER PRIMARY KEY)",
        "stats(day INTEGER PRIMARY KEY, followers INTEGER, followings INTEGER, medias INTEGER)"
    ).forEach { db.execSQL("CREATE TABLE $it") }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun exec(sql: String, vararg args: Any?) = writableDatabase.execSQL(sql, args)

    fun <T> query(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args.map { "$it" }.toTypedArray()).use { c ->
            generateSequence { if (c.moveToNext()) row(c) else null }.toList()
        }

    fun ids(sql: String, vararg args: Any) = query(sql, *args) { it.getLong(0) }

    fun <T> transaction(block: () -> T): T {
        writableDatabase.beginTransaction()
        try {
            return block().also { writableDatabase.setTransactionSuccessful() }
        } finally {
            writableDatabase.endTransaction()
        }
    }

    /** True until the first follower sync has stored its counts. */
    fun isFirstSync() = ids("SELECT day FROM stats").isEmpty()

    fun saveUser(u: UserShort) = exec("INSERT OR REPLACE INTO users VALUES(?,?,?,?,?,?)",
        u.pk, u.username, u.full_name, u.profile_pic_url, u.is_private == true, u.is_verified == true)

    /** table (one uid column) holds exactly uids. */
    fun replace(table: String, uids: Collection<Long?>) {
        exec("DELETE FROM $table")
        uids.forEach { exec("INSERT OR IGNORE INTO $table VALUES(?)", it) }
    }

    /** A user's latest change (gained, lost, blocking, closed) replaces the earlier one, with its notification. */
    fun event(uid: Long, kind: String) {
        val now = System.currentTimeMillis()
        exec("INSERT OR REPLACE INTO event VALUES(?,?,?)", uid, kind, now)
        if (kind != CLOSED) exec("INSERT INTO notification(type, uid, time) VALUES(?,?,?)", kind, uid, now)
    }

    /** Users who view stories, like or comment but don't follow become (unseen) candidates; followers leave. */
    fun refreshStalkers() {
        exec("INSERT OR IGNORE INTO stalker(uid) SELECT uid FROM likes UNION SELECT uid FROM comments " +
                "UNION SELECT uid FROM viewer EXCEPT SELECT uid FROM follower EXCEPT SELECT ?", account)
        exec("DELETE FROM stalker WHERE uid IN (SELECT uid FROM follower)")
    }

    /** Every known user but the account, with what they do with the account. */
    fun engaged() = query("SELECT u.*, " + listOf("likes", "comments", "viewer", "tagged", "liked")
        .joinToString { "(SELECT count(*) FROM $it WHERE uid = u.id)" } +
            ", id IN (SELECT uid FROM follower), id IN (SELECT uid FROM following) FROM users u WHERE id != ?", account
    ) { c ->
        EngagedUserWithMetadataModel(metadata(c, InstaUserMetadataModel()), EngagedUserModel().apply {
            userId = c.getLong(0)
            likeCount = c.getInt(6)
            commentCount = c.getInt(7)
            storyViewCount = c.getInt(8)
            tagCount = c.getInt(9)
            youLikeCount = c.getInt(10)
            isFollower = c.getInt(11) == 1
            isFollowing = c.getInt(12) == 1
        })
    }

    private fun <T : InstaUserMetadataModel> metadata(c: Cursor, model: T) = model.apply {
        userId = c.getLong(0)
        userName = c.getString(1)
        fullName = c.getString(2)
        profilePictureUrl = c.getString(3)
        isPrivate = c.getInt(4) == 1
        isVerified = c.getInt(5) == 1
    }

    /** kind: "L" like, "C" comment; newest first. */
    fun deleted(kind: String) = query(
        "SELECT u.*, d.media FROM deleted d JOIN users u ON u.id = d.uid WHERE d.kind = ? ORDER BY d.time DESC", kind
    ) { c ->
        metadata(c, MediaDeletedUserModel()).apply { mediaId = c.getString(6) }
    }

    fun medias() = query("SELECT * FROM media ORDER BY taken DESC") { c ->
        MediaModel().apply {
            mediaId = c.getString(0)
            userId = account
            mediaType = c.getInt(1)
            takenAt = c.getLong(2)
            imageUrl = c.getString(3)
            likeCount = c.getInt(4)
            commentCount = c.getInt(5)
            viewCount = c.getInt(6)
        }
    }

    fun stories() = query("SELECT s.*, (SELECT count(*) FROM viewer WHERE story = s.id) FROM story s ORDER BY taken DESC") { c ->
        StoryModel().apply {
            storyId = c.getString(0)
            userId = account
            takenAt = c.getLong(1)
            mediaType = c.getInt(2)
            imageUrl = c.getString(3)
            videoUrl = c.getString(4)
            viewerCount = c.getInt(5)
        }
    }

    fun stats() = query("SELECT * FROM stats ORDER BY day") { c ->
        UserStatsModel().apply {
            date = c.getLong(0)
            followerCount = c.getInt(1)
            followingCount = c.getInt(2)
            mediaCount = c.getInt(3)
        }
    }

    fun notifications() = query("SELECT * FROM notification") { c ->
        NotificationModel().apply {
            id = c.getInt(0)
            type = NotificationTypes.valueOf(c.getString(1))
            userId = c.getLong(2)
            createdAt = c.getLong(3)
        }
    }

    companion object {
        /** The event kind of a lost user whose account is gone; the others are NotificationTypes' names. */
        const val CLOSED = "CLOSED"
    }
}
