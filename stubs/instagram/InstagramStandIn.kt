/*
 * Stand-in for Instagram's private API (i.instagram.com/api/v1/...), for the tests and the start
 * command: Instagram cannot be reached from here. It is not Instagram's code, but a small HTTP server
 * on 127.0.0.1 that answers each endpoint the SDK (com.melvibex.asdk.network.InstagramApi) calls,
 * computing every answer from /instagram/instagram-data.json and its changes (follow, unfollow and the
 * calls at the end, which tests use). Lists page by cursor, PAGE items a page ("max_id" in, "next_max_id"
 * out). A request without a valid "sessionid" cookie gets 403 login_required; an unknown user 404.
 * A closed account is 404 for everyone; a user who blocks the account is 404 for that account, but
 * users/{id}/info/ asked without any cookie (as a visitor) still finds them.
 */
package instagram

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class InstagramStandIn {
    class User(val pk: Long = 0, val username: String = "", val full_name: String = "",
               val is_private: Boolean = false, val is_verified: Boolean = false)
    class Comment(val pk: Long = 0, val u: Long = 0, val t: String = "")
    /** A post, an IGTV video or (in "stories") a story item; type 1 is an image, 2 a video. */
    class Media(val pk: Long = 0, val owner: Long = 0, val taken_at: Long = 0, val type: Int = 1,
                val igtv: Boolean = false, val caption: String? = null, val archived: Boolean = false,
                val likers: MutableList<Long> = mutableListOf(), val comments: MutableList<Comment> = mutableListOf(),
                val tags: List<Long> = listOf(), val viewers: MutableList<Long> = mutableListOf())
    class Highlight(val id: String = "", val owner: Long = 0, val title: String = "", val items: List<Long> = listOf())
    /** follows holds [follower, followee] pairs, blocks [blocker, blocked] pairs. */
    class Data(val sessions: Map<String, Long> = mapOf(), val users: List<User> = listOf(),
               val follows: MutableList<List<Long>> = mutableListOf(), val closed: MutableSet<Long> = mutableSetOf(),
               val blocks: MutableList<List<Long>> = mutableListOf(), val medias: List<Media> = listOf(),
               val stories: List<Media> = listOf(), val highlights: List<Highlight> = listOf())

    private class Fail(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    private val data = gson.fromJson(
        javaClass.getResource("/instagram/instagram-data.json")!!.readText(), Data::class.java
    )
    private var server: HttpServer? = null
    private var base = ""
    /** The account of the current request; null for a visitor without a cookie. */
    private var me: Long? = null

    /** The signed-in account of the data file and its cookie. */
    val accountId: Long get() = data.sessions.values.first()
    val cookie: String get() = "sessionid=" + data.sessions.keys.first()

    /** Starts on a free port and returns the base address, e.g. "http://127.0.0.1:40123/". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}/"
        return base
    }

    fun stop() {
        server?.stop(0)
    }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val (code, body) = try {
            200 to answer(ex)
        } catch (f: Fail) {
            f.code to mapOf("message" to f.message, "status" to "fail")
        } catch (e: Exception) {
            500 to mapOf("message" to e.toString(), "status" to "fail")
        }
        val bytes = body as? ByteArray ?: gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", if (body is ByteArray) "application/octet-stream" else "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split("&").filter { "=" in it }
        .map { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        .groupBy({ it.first }, { it.second }).mapValues { it.value.joinToString(",") }

    private fun answer(ex: HttpExchange): Any {
        val path = ex.requestURI.path
        // Picture and video addresses of the answers below point here
        if (path.startsWith("/media/")) return "stand-in media $path".toByteArray()
        val query = params(ex.requestURI.rawQuery) + params(ex.requestBody.readBytes().decodeToString())
        val cookie = ex.requestHeaders.getFirst("Cookie")
        val session = cookie?.split(";")?.map { it.trim() }?.firstOrNull { it.startsWith("sessionid=") }
        me = data.sessions[session?.substringAfter("=")]
        val segments = path.removePrefix("/api/v1/").trim('/').split("/")
        val id = segments.firstOrNull { it.firstOrNull()?.isDigit() == true }
        val key = segments.joinToString("/") { if (it.firstOrNull()?.isDigit() == true) "#" else it }
        if (me == null && !(cookie == null && key == "users/#/info")) throw Fail(403, "login_required")
        val max = query["max_id"]
        return when (key) {
            "accounts/current_user" -> mapOf("user" to info(user(me)), "status" to "ok")
            "users/#/info" -> mapOf("user" to info(user(id)), "status" to "ok")
            "users/search" -> {
                val keyword = query["q"].orEmpty().lowercase()
                val found = data.users.filter { visible(it.pk) && (keyword in it.username || keyword in it.full_name.lowercase()) }
                mapOf("users" to found.map { short(it.pk) }, "num_results" to found.size, "status" to "ok")
            }
            "friendships/#/followers" -> users(followers(user(id).pk), max)
            "friendships/#/following" -> users(followings(user(id).pk), max)
            "friendships/show/#" -> status(user(id).pk)
            "friendships/show_many" -> mapOf("friendship_statuses" to query["user_ids"].orEmpty().split(",")
                .filter { it.isNotBlank() }.associateWith { status(user(it).pk) }, "status" to "ok")
            "friendships/create/#", "friendships/destroy/#" -> {
                val pair = listOf(me!!, user(id).pk)
                data.follows.remove(pair)
                // Following takes effect at once here even when the target user has is_private
                // set. Instagram instead leaves a pending request for a private account until the
                // owner approves it.
                if (segments[1] == "create") data.follows.add(pair)
                mapOf("friendship_status" to status(pair[1]), "status" to "ok")
            }
            "feed/user/#" -> items(data.medias.filter { it.owner == user(id).pk }, max)
            "feed/user/#/reel_media" -> reel(user(id).pk.toString())
            "feed/reels_tray" -> mapOf("tray" to followings(me!!).filter { pk -> data.stories.any { it.owner == pk && !it.archived } }
                .map { reel(it.toString()) }, "status" to "ok")
            "highlights/#/highlights_tray" -> mapOf("tray" to data.highlights.filter { it.owner == user(id).pk }.map {
                mapOf("id" to "highlight:${it.id}", "title" to it.title, "media_count" to it.items.size, "user" to short(it.owner))
            }, "status" to "ok")
            "feed/reels_media" -> mapOf("reels" to query["reel_ids"].orEmpty().split(",").associateWith { reel(it) }, "status" to "ok")
            "archive/reel/day_shells" -> {
                val days = data.stories.filter { it.owner == me }.groupBy { it.taken_at - it.taken_at % 86400 }
                    .toSortedMap(reverseOrder()).map { (day, s) -> mapOf("id" to "archiveDay:$day", "timestamp" to day, "media_count" to s.size) }
                val (page, next) = page(days, max)
                mapOf("items" to page, "more_available" to (next != null), "next_max_id" to next, "status" to "ok")
            }
            "media/#/info" -> mapOf("items" to listOf(media(media(id))), "num_results" to 1, "more_available" to false, "status" to "ok")
            "media/#/likers" -> media(id).likers.filter(::visible).let {
                mapOf("users" to it.map(::short), "user_count" to it.size, "status" to "ok")
            }
            "media/#/comments" -> {
                val all = media(id).comments.filter { visible(it.u) }
                val (page, next) = page(all, max)
                mapOf("comments" to page.map { mapOf("pk" to it.pk, "user_id" to it.u, "text" to it.t, "user" to short(it.u)) },
                    "comment_count" to all.size, "has_more_comments" to (next != null), "next_max_id" to next, "status" to "ok")
            }
            "media/#/list_reel_media_viewer" -> users(media(id).viewers.filter(::visible), max)
            "igtv/channel" -> items(data.medias.filter { it.igtv && it.owner == user(query["id"]?.removePrefix("user_")).pk }, max)
            "graphql/query" -> {
                val variables = gson.fromJson(query["variables"], Map::class.java)
                val all = data.medias.filter { it.owner == user(variables["id"]).pk }.sortedByDescending { it.taken_at }
                val (page, next) = page(all, variables["after"]?.toString())
                mapOf("data" to mapOf("user" to mapOf("edge_owner_to_timeline_media" to mapOf("count" to all.size,
                    "page_info" to mapOf("has_next_page" to (next != null), "end_cursor" to next),
                    "edges" to page.map { mapOf("node" to node(it)) }))), "status" to "ok")
            }
            "feed/timeline" -> items(data.medias.filter { it.owner == me || it.owner in followings(me!!) }, max, "feed_items")
            "feed/liked" -> items(data.medias.filter { me!! in it.likers }, max)
            "usertags/#/feed" -> items(data.medias.filter { user(id).pk in it.tags }, max)
            else -> throw Fail(404, "Page not found")
        }
    }

    private fun visible(pk: Long): Boolean {
        val m = me ?: return pk !in data.closed
        return pk !in data.closed && listOf(pk, m) !in data.blocks
    }

    private fun user(id: Any?): User {
        val pk = id?.toString()?.substringBefore("_")?.toLongOrNull()
        return data.users.firstOrNull { it.pk == pk && visible(it.pk) } ?: throw Fail(404, "User not found")
    }

    private fun media(id: String?): Media = (data.medias + data.stories)
        .firstOrNull { it.pk.toString() == id?.substringBefore("_") && visible(it.owner) } ?: throw Fail(404, "Media not found")

    private fun followers(pk: Long) = data.follows.filter { it[1] == pk && visible(it[0]) }.map { it[0] }.asReversed()
    private fun followings(pk: Long) = data.follows.filter { it[0] == pk && visible(it[1]) }.map { it[1] }

    private fun <T> page(list: List<T>, max: String?): Pair<List<T>, String?> {
        val from = minOf(max?.toIntOrNull() ?: 0, list.size)
        val to = minOf(from + PAGE, list.size)
        return list.subList(from, to) to (if (to < list.size) to.toString() else null)
    }

    private fun users(pks: List<Long>, max: String?): Any {
        val (page, next) = page(pks, max)
        return mapOf("users" to page.map(::short), "next_max_id" to next, "big_list" to (next != null),
            "page_size" to PAGE, "user_count" to pks.size, "status" to "ok")
    }

    /** A page of medias, newest first; the timeline wraps each as feed_items[].media_or_ad. */
    private fun items(all: List<Media>, max: String?, name: String = "items"): Any {
        val (page, next) = page(all.filter { visible(it.owner) }.sortedByDescending { it.taken_at }, max)
        val list = if (name == "items") page.map(::media) else page.map { mapOf("media_or_ad" to media(it)) }
        return mapOf(name to list, "num_results" to page.size, "more_available" to (next != null), "next_max_id" to next, "status" to "ok")
    }

    private fun short(pk: Long): Map<String, Any> {
        val u = data.users.first { it.pk == pk }
        return mapOf("pk" to u.pk, "username" to u.username, "full_name" to u.full_name, "is_private" to u.is_private,
            "is_verified" to u.is_verified, "profile_pic_url" to "${base}media/u${u.pk}.jpg")
    }

    private fun info(u: User) = short(u.pk) + mapOf("follower_count" to followers(u.pk).size,
        "following_count" to followings(u.pk).size, "media_count" to data.medias.count { it.owner == u.pk })

    /**
     * blocking, incoming_request and outgoing_request are fixed at false here, even when
     * data.blocks holds a [me, pk] pair. Instagram reports true for a block by the signed-in
     * account and for pending follow requests.
     */
    private fun status(pk: Long) = mapOf("following" to (listOf(me!!, pk) in data.follows), "followed_by" to (listOf(pk, me!!) in data.follows),
        "blocking" to false, "is_private" to user(pk).is_private, "incoming_request" to false, "outgoing_request" to false)

    private fun media(m: Media): Map<String, Any?> = mapOf("pk" to m.pk, "id" to "${m.pk}_${m.owner}", "code" to "C${m.pk}",
        "taken_at" to m.taken_at, "media_type" to m.type, "product_type" to if (m.igtv) "igtv" else if (m in data.stories) "story" else "feed",
        "user" to short(m.owner), "caption" to m.caption?.let { mapOf("text" to it) },
        "image_versions2" to mapOf("candidates" to listOf(mapOf("url" to "${base}media/${m.pk}.jpg", "width" to 1080),
            mapOf("url" to "${base}media/${m.pk}_s.jpg", "width" to 150))),
        "video_versions" to if (m.type == 2) listOf(mapOf("url" to "${base}media/${m.pk}.mp4")) else null,
        "like_count" to m.likers.count(::visible), "comment_count" to m.comments.count { visible(it.u) },
        "usertags" to mapOf("in" to m.tags.filter(::visible).map { mapOf("user" to short(it)) }),
        "viewer_count" to if (m.owner == me && m in data.stories) m.viewers.count(::visible) else null)

    /** GraphQL's form of a post, as the web profile page reads it. */
    private fun node(m: Media) = mapOf("__typename" to if (m.type == 2) "GraphVideo" else "GraphImage", "id" to m.pk.toString(),
        "is_video" to (m.type == 2), "display_url" to "${base}media/${m.pk}.jpg", "thumbnail_src" to "${base}media/${m.pk}_s.jpg",
        "shortcode" to "C${m.pk}", "taken_at_timestamp" to m.taken_at, "edge_media_to_comment" to mapOf("count" to m.comments.size),
        "edge_media_to_caption" to mapOf("edges" to listOfNotNull(m.caption?.let { mapOf("node" to mapOf("text" to it)) })))

    /** A reel by its id: a user's pk (their current stories), "highlight:<id>" or "archiveDay:<day>" (own stories of that day). */
    private fun reel(reelId: String): Map<String, Any?> {
        val h = data.highlights.firstOrNull { "highlight:${it.id}" == reelId }
        val day = reelId.removePrefix("archiveDay:").takeIf { it != reelId }?.toLong()
        val owner = h?.owner ?: if (day != null) me!! else user(reelId).pk
        val items = data.stories.filter {
            it.owner == owner && when {
                h != null -> it.pk in h.items
                day != null -> it.taken_at - it.taken_at % 86400 == day
                else -> !it.archived
            }
        }.sortedBy { it.taken_at }
        return mapOf("id" to reelId, "title" to h?.title, "user" to short(owner), "items" to items.map(::media),
            "media_count" to items.size, "latest_reel_media" to items.maxOfOrNull { it.taken_at })
    }

    // Changes that tests make to the data ("after the data changes"); userId is one of the data's users.

    @Synchronized fun addFollower(userId: Long) { data.follows.add(listOf(userId, accountId)) }
    @Synchronized fun removeFollower(userId: Long) { data.follows.remove(listOf(userId, accountId)) }
    @Synchronized fun removeLike(mediaId: Long, userId: Long) { find(mediaId).likers.remove(userId) }
    @Synchronized fun removeComment(mediaId: Long, userId: Long) { find(mediaId).comments.removeAll { it.u == userId } }
    @Synchronized fun addStoryViewer(storyId: Long, userId: Long) { find(storyId).viewers.add(userId) }
    @Synchronized fun setClosed(userId: Long, closed: Boolean) { if (closed) data.closed.add(userId) else data.closed.remove(userId) }
    @Synchronized fun setBlocking(userId: Long, blocks: Boolean) {
        data.blocks.remove(listOf(userId, accountId))
        if (blocks) data.blocks.add(listOf(userId, accountId))
    }

    private fun find(pk: Long) = (data.medias + data.stories).first { it.pk == pk }

    companion object {
        const val PAGE = 3
    }
}
