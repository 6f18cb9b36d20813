/*
 * Serves the app's Instagram data in two ways. Live reads enqueue or execute InstagramApi calls
 * and hand the results to LiveData. Batch syncs page through followers, followings, medias,
 * stories and feeds and write them into a per-account ReaportsDatabase inside db.transaction. The
 * statistics getters read that database through engaged(), medias(), stories() and events(),
 * filter and sort in memory, and pass the list to an app.statistics poster or updater. The
 * database in use is picked from the explicit id, else appUser, else the last synced account, so
 * the statistics reflect only what batches have written for that account.
 */
package com.melvibex.asdk.repositories

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.statistics.FeedCallback
import app.statistics.DashboardStatsPost
import app.statistics.EngagedUsersPost
import app.statistics.FavUsersPost
import app.statistics.FollowersNotFollowingUpdater
import app.statistics.FollowingsNotFollowYouUpdater
import app.statistics.LeastViewedCountPostResult
import app.statistics.LostUsersPost
import app.statistics.MostCommentUsersPostResult
import app.statistics.MostCommentedMediasPostResult
import app.statistics.MostEngagedUsersUpdater
import app.statistics.MostLikeUsersUpdater
import app.statistics.MostLikedMediasUpdater
import app.statistics.MostViewedCountPostResult
import app.statistics.Top5MediasPost
import app.statistics.UserStatsPostResult
import app.statistics.UsersDeleteCommentUpdater
import app.statistics.UsersDeleteLikeUpdater
import app.statistics.YouLikedNoFollowUsersUpdater
import app.statistics.YouMostLikedUsersUpdater
import app.statistics.YourBestiesUpdater
import com.melvibex.asdk.database.ReaportsDatabase
import com.melvibex.asdk.database.models.StalkerCandidateEntityModel
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import app.statistics.UserActiveStoriesPostResult
import app.statistics.UserDetailCallback
import app.statistics.FriendDetailCallback
import app.statistics.UserDetailsPostResult
import app.statistics.UserMediasPost
import app.statistics.UserStoryResponseCallback
import app.statistics.UserStoryViewersPostResult
import com.google.gson.Gson
import com.melvibex.asdk.IRepository
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.database.models.EngagedUserBookmarkedWithMetadataModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.database.models.MediaDeletedUserModel
import com.melvibex.asdk.database.models.MediaModel
import com.melvibex.asdk.database.models.StalkerCandidateWithMetadataModel
import com.melvibex.asdk.database.models.StoryModel
import com.melvibex.asdk.database.models.UserDashboardDetailView
import com.melvibex.asdk.database.models.UserStatsModel
import com.melvibex.asdk.database.models.UserStoryViewCountModel
import com.melvibex.asdk.enums.NotificationTypes
import com.melvibex.asdk.models.FeedModel
import com.melvibex.asdk.models.FriendDetailResponseModel
import com.melvibex.asdk.models.LeastInteractedFollowersResponseModel
import com.melvibex.asdk.models.MediaItemModel
import com.melvibex.asdk.models.UserFollowersResponseModel
import com.melvibex.asdk.models.UserMediasResponseModel
import com.melvibex.asdk.models.UserResponseModel
import com.melvibex.asdk.models.UserShort
import com.melvibex.asdk.models.UserStoryResponseModel
import com.melvibex.asdk.models.UserStoryViewerResponseModel
import com.melvibex.asdk.network.InstagramApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The SDK's repository. api sends the session cookie; visitorApi sends none, so users/{id}/info/
 * through it tells a user who blocks the account (found) from a closed account (404).
 */
class StatisticsRepository(val api: InstagramApi, val visitorApi: InstagramApi) : IRepository {
    /** The signed-in account, as the app last handed it over. */
    @Volatile
    private var appUser: AppUserModel? = null

    /**
     * Only stores the cookie in ReaportsSDK's shared field and makes no request;
     * refreshCurrentUser later copies this value into appUser.
     */
    override fun refreshCookie(cookie: String) {
        ReaportsSDK.cookie = cookie
    }

    /**
     * The LiveData is built with a nullable type for UserDetailCallback, then cast to the non-null
     * type the interface returns; the cast is unchecked, so null values can still arrive.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getCurrentUser(): LiveData<UserResponseModel> {
        val liveData = MutableLiveData<UserResponseModel?>()
        api.currentUser().enqueue(UserDetailCallback(liveData))
        return liveData as LiveData<UserResponseModel>
    }

    /** Reads the account of the current cookie and keeps it as the signed-in one. */
    override suspend fun refreshCurrentUser() {
        // A failed call or a missing user returns early and leaves the previous appUser in place,
        // so db() keeps pointing at the old account.
        val user = withContext(Dispatchers.IO) { api.currentUser().execute().body()?.user } ?: return
        appUser = AppUserModel().apply {
            userId = user.pk
            userName = user.username
            fullName = user.full_name
            profilePictureUrl = user.profile_pic_url
            // Keeps the cookie as it is now; a later refreshCookie does not change this copy.
            cookie = ReaportsSDK.cookie
        }
    }

    /**
     * Passing null clears the signed-in account; db() then falls back to the last synced account,
     * and account() asks current_user.
     */
    override fun updateAppUser(appUser: AppUserModel?) {
        this.appUser = appUser
    }

    override fun getFriendDetail(userId: Long?): LiveData<FriendDetailResponseModel> {
        val liveData = MutableLiveData<FriendDetailResponseModel>()
        api.userInfo("$userId").enqueue(FriendDetailCallback(liveData))
        return liveData
    }

    /** The user's profile with how the account and the user follow each other; null if not found. */
    override fun getUserDetails(userId: Long?): LiveData<EngagedUserWithMetadataModel> {
        val liveData = MutableLiveData<EngagedUserWithMetadataModel>()
        background(liveData) {
            // The two requests run one after the other on the IO thread. A failed friendship read
            // leaves both flags false instead of dropping the user, while a missing profile gives
            // a null model.
            val user = api.userInfo("$userId").execute().body()?.user
            val friendship = api.friendshipShow("$userId").execute().body()
            val model = user?.let {
                EngagedUserWithMetadataModel(metadata(it.pk, it.username, it.full_name, it.profile_pic_url, it.is_private, it.is_verified),
                    EngagedUserModel().apply {
                        // A profile without pk gets user id 0.
                        this.userId = it.pk ?: 0
                        isFollower = friendship?.followed_by == true
                        isFollowing = friendship?.following == true
                    })
            }
            // The result is posted from the main thread; if either request throws, background
            // catches it and posts null instead.
            withContext(Dispatchers.Main) { UserDetailsPostResult(liveData, model)() }
        }
        return liveData
    }

    /**
     * Like the other one-line getters built on post(), an error answer or a failed request reaches
     * the LiveData as null.
     */
    override fun searchUsers(keyword: String?) = post(api.searchUsers(keyword))

    override fun getUserStories(userId: Long?): LiveData<UserStoryResponseModel> {
        val liveData = MutableLiveData<UserStoryResponseModel>()
        api.userStories("$userId").enqueue(UserStoryResponseCallback(liveData))
        return liveData
    }

    /** The account's current stories. */
    override fun getUserActiveStories(): LiveData<List<StoryModel>> {
        val liveData = MutableLiveData<List<StoryModel>>()
        background(liveData) {
            // Uses the signed-in account's id and spends an extra current_user request only when
            // none is set; if both are missing, the stories of user "null" are asked for.
            val userId = appUser?.userId ?: api.currentUser().execute().body()?.user?.pk
            // A missing body becomes an empty list, so an error answer shows as no stories rather
            // than null.
            val stories = api.userStories("$userId").execute().body()?.items.orEmpty().map(::story)
            withContext(Dispatchers.Main) { UserActiveStoriesPostResult(liveData, stories)() }
        }
        return liveData
    }

    override fun getStoryUserList() = post(api.reelsTray())

    override fun getUserHighlights(userId: Long?) = post(api.highlightsTray("$userId"))

    /** userId: a highlight's reel id ("highlight:...") or a user's pk. */
    override fun getUserHighlightedStories(userId: String?) = post(api.reelsMedia(listOf(userId)))

    override fun getStoryArchive(maxId: String?) = post(api.storyArchive(maxId))

    override fun getStoryArchiveMedias(ids: ArrayList<String>) = post(api.reelsMedia(ids))

    /** Every story of the account's archive, day after day, newest day first. */
    override fun getArchivedStories(): LiveData<List<StoryModel>> {
        val liveData = MutableLiveData<List<StoryModel>>()
        background(liveData) {
            // Day ids from all archive pages are collected first, so one reels_media request can
            // fetch every day at once.
            val days = ArrayList<String?>()
            var maxId: String? = null
            do {
                val page = api.storyArchive(maxId).execute().body()
                // A failed page gives a null page, whose null cursor also ends the loop, so an
                // error shortens the archive instead of throwing.
                page?.items?.mapTo(days) { it.id }
                maxId = page?.next_max_id
            } while (maxId != null)
            // With no days the reels_media call is skipped and an empty list is posted.
            val reels = if (days.isEmpty()) null else api.reelsMedia(days).execute().body()?.reels
            // Walking days rather than the reels map keeps the archive order, and a day missing
            // from the answer adds no stories; for example, days [d1, d2] with reels only for d2
            // give d2's items.
            liveData.postValue(days.flatMap { reels?.get(it)?.items.orEmpty() }.map(::story))
        }
        return liveData
    }

    /** All viewers of one of the account's stories, every page in one answer. */
    override fun getStoryViewers(storyId: String?): LiveData<UserStoryViewerResponseModel> {
        val liveData = MutableLiveData<UserStoryViewerResponseModel>()
        background(liveData) {
            // UserStoryViewersPostResult is handed this holder of the first response, so the later
            // pages are merged into that response's body rather than into a new object.
            val response = Ref.ObjectRef<Response<UserStoryViewerResponseModel>>()
            response.element = api.storyViewers("$storyId", null).execute()
            val first = response.element.body()
            var maxId = first?.next_max_id
            // Each further page's users are added after the first page's list; a failed page has
            // no cursor and stops the loop with what was read.
            while (first != null && maxId != null) {
                val page = api.storyViewers("$storyId", maxId).execute().body()
                first.users = first.users.orEmpty() + page?.users.orEmpty()
                maxId = page?.next_max_id
            }
            // Clearing the cursor marks the merged answer as complete, so whoever reads
            // next_max_id sees no further page.
            first?.next_max_id = null
            withContext(Dispatchers.Main) { UserStoryViewersPostResult(liveData, response)() }
        }
        return liveData
    }

    override fun getPostDetail(postId: String?): LiveData<UserMediasResponseModel?> {
        val liveData = MutableLiveData<UserMediasResponseModel?>()
        // The request runs inside background, so a network failure posts null to the LiveData.
        background(liveData) { UserMediasPost(liveData, api.mediaInfo("$postId").execute()) }
        return liveData
    }

    /**
     * Blocks the calling thread, so it must not run on Android's main thread; it returns null on
     * an error answer and throws on a network failure.
     */
    override fun getPostDetailSync(postId: String?) = api.mediaInfo("$postId").execute().body()

    /**
     * IGTV items are looked up through media/{id}/info like posts, so both IGTV variants reuse the
     * post lookups.
     */
    override fun getIgtvDetail(mediaId: String?) = getPostDetail(mediaId)

    override fun getIgtvDetailSync(mediaId: String?) = getPostDetailSync(mediaId)

    /** One GraphQL page of the user's posts; cursor: the last page's endCursor, null for the first. */
    override fun getUserPosts(userId: Long?, cursor: String?): LiveData<FeedModel?> {
        val liveData = MutableLiveData<FeedModel?>()
        // Pages hold 12 posts, and the id is sent as text; for example, userId 5 with a null
        // cursor gives id "5", first 12 and no earlier page.
        val variables = Gson().toJson(mapOf("id" to "$userId", "first" to 12, "after" to cursor))
        api.graphql(USER_POSTS_QUERY_HASH, variables).enqueue(FeedCallback(liveData))
        return liveData
    }

    override fun getUserIgtvs(userId: Long?, cursor: String?): LiveData<UserMediasResponseModel?> {
        val liveData = MutableLiveData<UserMediasResponseModel?>()
        // The channel id is the user's pk after "user_" (5 gives "user_5"), and cursor is passed
        // on as max_id.
        background(liveData) { UserMediasPost(liveData, api.igtvChannel("user_$userId", cursor).execute()) }
        return liveData
    }

    override fun friendshipShowAsync(userId: Long?) = post(api.friendshipShow("$userId"))

    /**
     * Ids are joined with commas and no spaces; for example, [1, 2, 3] becomes "1,2,3".
     */
    override fun getFriendStatusMany(userIds: ArrayList<Long>) = post(api.friendshipShowMany(userIds.joinToString(",")))

    override fun followUser(userId: Long?) = post(api.follow("$userId"))

    override fun unfollowUser(userId: Long?) = post(api.unfollow("$userId"))

    /**
     * The Sync variants block the caller and return null on an error answer.
     */
    override fun followUserSync(userId: Long?) = api.follow("$userId").execute().body()

    override fun unfollowUserSync(userId: Long?) = api.unfollow("$userId").execute().body()

    /** The users with the most posts in the first pages of the timeline, most first; userId's own posts left out. */
    override fun getMostPostsInTimeline(userId: Long?): LiveData<LeastInteractedFollowersResponseModel> {
        val liveData = MutableLiveData<LeastInteractedFollowersResponseModel>()
        background(liveData) {
            val users = ArrayList<UserShort>()
            var maxId: String? = null
            // Reads at most TIMELINE_PAGES pages; a failed page, or a page without a cursor, stops
            // early with the users read so far.
            for (i in 0 until TIMELINE_PAGES) {
                val page = api.timeline(maxId).execute().body() ?: break
                // Feed entries without media_or_ad or without a user add nothing.
                page.feed_items?.mapNotNullTo(users) { it.media_or_ad?.user }
                maxId = page.next_max_id ?: break
            }
            liveData.postValue(LeastInteractedFollowersResponseModel().apply {
                // Users are grouped by pk and ordered by how many entries each has, keeping one
                // UserShort per group. For example, posts by A, A, B and the account C give [A,
                // B]. Ties keep the order in which the users first appeared, since the sort is
                // stable.
                this.users = users.filter { it.pk != userId }.groupBy { it.pk }.values
                    .sortedByDescending { it.size }.map { it.first() }
            })
        }
        return liveData
    }

    /** Enqueues call; its body, or null on an error answer or a failure, goes to the LiveData. */
    private fun <T> post(call: Call<T>): LiveData<T?> {
        val liveData = MutableLiveData<T?>()
        call.enqueue(object : Callback<T> {
            // Retrofit gives a null body for a non-2xx answer, so such answers reach the observer
            // as null, the same as failures.
            override fun onResponse(call: Call<T>, response: Response<T>) = liveData.postValue(response.body())
            override fun onFailure(call: Call<T>, t: Throwable) = liveData.postValue(null)
        })
        return liveData
    }

    /** Runs block off the main thread; a failure (no network) posts null. */
    private fun <T> background(liveData: MutableLiveData<T>, block: suspend () -> Unit) {
        // GlobalScope ties the work to no screen, so it keeps running after the observer is gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                // Any Exception in block, including a failed cast in update(), is caught here and
                // turned into a null value for the observer.
                liveData.postValue(null)
            }
        }
    }

    private fun metadata(pk: Long?, name: String?, fullName: String?, picture: String?, privateUser: Boolean?, verified: Boolean?) =
        InstaUserMetadataModel().apply {
            userId = pk
            userName = name
            this.fullName = fullName
            profilePictureUrl = picture
            isPrivate = privateUser
            isVerified = verified
        }

    /**
     * Missing numbers become 0, and the first image and video candidates give the URLs; a story
     * without a user gets userId 0.
     */
    private fun story(item: MediaItemModel) = StoryModel().apply {
        storyId = item.id
        userId = item.user?.pk ?: 0
        takenAt = item.taken_at ?: 0
        mediaType = item.media_type ?: 0
        imageUrl = item.image_versions2?.candidates?.firstOrNull()?.url
        videoUrl = item.video_versions?.firstOrNull()?.url
        viewerCount = item.viewer_count ?: 0
    }

    // The synced database: statistics, batches, notifications, stalkers, favourites

    /** The account that the last batch synced, for the statistics while no app user is handed over. */
    @Volatile
    private var synced: Long? = null
    /**
     * One open database per account id, kept for the repository's lifetime.
     */
    private val databases = HashMap<Long, ReaportsDatabase>()

    /** The database of userId, else of the signed-in account, else of the account last synced. */
    @Synchronized
    private fun db(userId: Long? = null): ReaportsDatabase {
        // When no id is known at all, the database of id 0 is used.
        val id = userId ?: appUser?.userId ?: synced ?: 0
        // Access is synchronized because batches and loads call db() from several IO threads and
        // HashMap is not thread-safe; getOrPut opens each account's database only once.
        return databases.getOrPut(id) { ReaportsDatabase(ReaportsSDK.context, id) }
    }

    /** The account a batch syncs: userId, else the signed-in one, else the cookie's. */
    private fun account(userId: Long?): Long =
        (userId ?: appUser?.userId ?: api.currentUser().execute().body()?.user?.pk ?: throw IOException("no account"))
            .also { synced = it }

    /** Every page of a list, following next's cursor; an error answer throws, as a partial list is no snapshot. */
    private fun <T> pages(next: (T) -> String?, call: (String?) -> Call<T>): List<T> {
        val list = ArrayList<T>()
        var cursor: String? = null
        do {
            val response = call(cursor).execute()
            // A null body, which Retrofit gives for an error answer, aborts the whole list and
            // reports the HTTP code; a network failure in execute throws as well.
            list += response.body() ?: throw IOException("HTTP ${response.code()}")
            // The next cursor is read from the page just added, and the loop ends when next
            // returns null.
            cursor = next(list.last())
        } while (cursor != null)
        return list
    }

    /**
     * Joins all pages into one user list; a page with null users adds nothing.
     */
    private fun users(call: (String?) -> Call<UserFollowersResponseModel>) =
        pages({ it.next_max_id }, call).flatMap { it.users.orEmpty() }

    /**
     * Joins all pages into one media list, in page order.
     */
    private fun medias(call: (String?) -> Call<UserMediasResponseModel>) =
        pages({ it.next_max_id }, call).flatMap { it.items.orEmpty() }

    /** Runs block off the main thread with a new LiveData, which block posts to. */
    private fun <T> load(block: suspend (MutableLiveData<T>) -> Unit) = MutableLiveData<T>().also { background(it) { block(it) } }

    /** Starts an app.statistics *Updater (a coroutine body) on the main thread. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun update(updater: Any) = withContext(Dispatchers.Main, updater as suspend CoroutineScope.() -> Unit)

    /**
     * Calls a *PostResult's invoke on the main thread.
     */
    private suspend fun onMain(result: () -> Unit) = withContext(Dispatchers.Main) { result() }

    /**
     * Each call reads the database again, so a getter that uses several of these helpers reads it
     * several times.
     */
    private fun engaged() = db().engaged()
    private fun followers() = engaged().filter { it.engagedUserModel.isFollower }
    /**
     * For example, likeCount 3 and commentCount 2 give 5; the engagement rankings sort and filter
     * by this sum.
     */
    private val EngagedUserWithMetadataModel.likesAndComments get() = engagedUserModel.likeCount + engagedUserModel.commentCount

    /** The users of the events of one kind (NotificationTypes' name or CLOSED), newest first. */
    private fun events(kind: Any): List<EngagedUserWithMetadataModel> {
        // Events are matched to users by id, and an event whose user has no engaged row is
        // dropped, so the dashboard counts follow the same rule as these lists.
        val users = engaged().associateBy { it.engagedUserModel.userId }
        return db().ids("SELECT uid FROM event WHERE kind = ? ORDER BY time DESC", kind).mapNotNull { users[it] }
    }

    /**
     * Followers the account does not follow back; followingsNotFollowYou below is the reverse.
     */
    private fun followersYouNotFollow() = engaged().filter { it.engagedUserModel.isFollower && !it.engagedUserModel.isFollowing }
    private fun followingsNotFollowYou() = engaged().filter { it.engagedUserModel.isFollowing && !it.engagedUserModel.isFollower }

    /**
     * Copies each user's metadata into a UserStoryViewCountModel and carries storyViewCount over
     * as viewCount, keeping the order of the input.
     */
    private fun viewCounts(users: List<EngagedUserWithMetadataModel>) = users.map {
        UserStoryViewCountModel().apply {
            val m = it.userMetadataModel
            userId = m.userId
            userName = m.userName
            fullName = m.fullName
            profilePictureUrl = m.profilePictureUrl
            isPrivate = m.isPrivate
            isVerified = m.isVerified
            viewCount = it.engagedUserModel.storyViewCount
        }
    }

    /**
     * The stats rows are handed to UserStatsPostResult on the main thread.
     */
    override fun getUserStats() = load<List<UserStatsModel>> { onMain(UserStatsPostResult(it, db().stats())::invoke) }

    /** Each count is the size of the list that the same screen opens. */
    override fun getDashboardStats() = load<UserDashboardDetailView> {
        // Users and medias are read once here, while the relation and event counts below read the
        // database again through their helpers.
        val users = engaged()
        val medias = db().medias()
        DashboardStatsPost(it, UserDashboardDetailView().apply {
            followerCount = users.count { it.engagedUserModel.isFollower }
            followingCount = users.count { it.engagedUserModel.isFollowing }
            totalMediaCount = medias.size
            totalLikeCount = medias.sumOf { it.likeCount }
            totalCommentCount = medias.sumOf { it.commentCount }
            followingNotFollowCount = followingsNotFollowYou().size
            newFollowerCount = events(NotificationTypes.NEW_FOLLOWERS).size
            lostFollowerCount = events(NotificationTypes.LOST_FOLLOWERS).size
            blockFollowerCount = events(NotificationTypes.BLOKCED_FOLLOWERS).size
            closedAccountsCount = events(ReaportsDatabase.CLOSED).size
            followerNotFollow = followersYouNotFollow().size
        })
    }

    override fun getMostLikeUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Followers with no likes are left out, most likes first; getLeastLikeUsers keeps them, so
        // its list starts with the zero counts.
        update(MostLikeUsersUpdater(it, followers().filter { it.engagedUserModel.likeCount > 0 }.sortedByDescending { it.engagedUserModel.likeCount }, null))
    }

    override fun getLeastLikeUsers() = load<List<EngagedUserWithMetadataModel>> { EngagedUsersPost(it, followers().sortedBy { it.engagedUserModel.likeCount }) }

    override fun getMostCommentUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Only followers who commented, most comments first.
        onMain(MostCommentUsersPostResult(it, followers().filter { it.engagedUserModel.commentCount > 0 }.sortedByDescending { it.engagedUserModel.commentCount })::invoke)
    }

    override fun getLeastCommentUsers() = load<List<EngagedUserWithMetadataModel>> { EngagedUsersPost(it, followers().sortedBy { it.engagedUserModel.commentCount }) }

    /**
     * Ranks followers by likes plus comments and drops those with none.
     */
    override fun getMostEngagedUsers() = load<List<EngagedUserWithMetadataModel>> {
        update(MostEngagedUsersUpdater(it, followers().filter { it.likesAndComments > 0 }
            .sortedByDescending { it.likesAndComments }, null))
    }

    override fun getLeastEngagedUsers() = load<List<EngagedUserWithMetadataModel>> {
        EngagedUsersPost(it, followers().sortedBy { it.likesAndComments })
    }

    /** Ghost followers. */
    override fun getNoLikeOrCommentUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Followers whose likes and comments add up to zero.
        EngagedUsersPost(it, followers().filter { it.likesAndComments == 0 })
    }

    /** Secret admirers. */
    override fun getLikeOrCommentButNoFollowUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Non-followers with at least one like or comment.
        EngagedUsersPost(it, engaged().filter { !it.engagedUserModel.isFollower && it.likesAndComments > 0 })
    }

    /**
     * The users the follower batch stored as blocking the account, newest event first.
     */
    override fun getBlockMeUsers() = load<List<EngagedUserWithMetadataModel>> { EngagedUsersPost(it, events(NotificationTypes.BLOKCED_FOLLOWERS)) }

    override fun getTagYouUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Any engaged user with a tag, most tags first, followers or not.
        EngagedUsersPost(it, engaged().filter { it.engagedUserModel.tagCount > 0 }.sortedByDescending { it.engagedUserModel.tagCount })
    }

    override fun getClosedAccounts() = load<List<EngagedUserWithMetadataModel>> { EngagedUsersPost(it, events(ReaportsDatabase.CLOSED)) }

    override fun getLostUsers() = load<List<EngagedUserWithMetadataModel>> { LostUsersPost(it, events(NotificationTypes.LOST_FOLLOWERS)) }

    override fun getGainedUsers() = load<List<EngagedUserWithMetadataModel>> { EngagedUsersPost(it, events(NotificationTypes.NEW_FOLLOWERS)) }

    /**
     * "L" selects the like deletions that getUserMediaDataOnlyBatch records; getUsersDeleteComment
     * uses "C" for comments.
     */
    override fun getUsersDeleteLike() = load<List<MediaDeletedUserModel>> { update(UsersDeleteLikeUpdater(it, db().deleted("L"), null)) }

    override fun getUsersDeleteComment() = load<List<MediaDeletedUserModel>> { update(UsersDeleteCommentUpdater(it, db().deleted("C"), null)) }

    override fun getFollowersYouNotFollow() = load<List<EngagedUserWithMetadataModel>> {
        update(FollowersNotFollowingUpdater(it, followersYouNotFollow(), null))
    }

    override fun getFollowingsNotFollowYou() = load<List<EngagedUserWithMetadataModel>> {
        update(FollowingsNotFollowYouUpdater(it, followingsNotFollowYou(), null))
    }

    /** Mutual follows who engage most: likes, comments, story views and the account's likes together. */
    override fun getYourBesties() = load<List<EngagedUserWithMetadataModel>> { liveData ->
        val score = { e: EngagedUserWithMetadataModel -> e.engagedUserModel.likeCount + e.engagedUserModel.commentCount + e.engagedUserModel.storyViewCount + e.engagedUserModel.youLikeCount }
        // Only mutual follows with a score above zero are kept, highest first; for example,
        // likeCount 3, commentCount 1, storyViewCount 2 and youLikeCount 0 score 6.
        update(YourBestiesUpdater(liveData, engaged().filter { it.engagedUserModel.isFollower && it.engagedUserModel.isFollowing && score(it) > 0 }
            .sortedByDescending(score), null))
    }

    override fun getYouLikedButNoFollowUsers() = load<List<EngagedUserWithMetadataModel>> {
        // Users the account liked at least once who do not follow it.
        update(YouLikedNoFollowUsersUpdater(it, engaged().filter { it.engagedUserModel.youLikeCount > 0 && !it.engagedUserModel.isFollower }, null))
    }

    override fun getYouMostLikedUsers() = load<List<EngagedUserWithMetadataModel>> {
        update(YouMostLikedUsersUpdater(it, engaged().filter { it.engagedUserModel.youLikeCount > 0 }.sortedByDescending { it.engagedUserModel.youLikeCount }, null))
    }

    override fun getFollowerMostViewedCount() = load<List<UserStoryViewCountModel>> {
        // Followers who viewed at least one story, most views first.
        onMain(MostViewedCountPostResult(it, viewCounts(followers().filter { it.engagedUserModel.storyViewCount > 0 }
            .sortedByDescending { it.engagedUserModel.storyViewCount }))::invoke)
    }

    override fun getFollowerLeastViewedCount() = load<List<UserStoryViewCountModel>> {
        // All followers, including those with no views, fewest views first.
        onMain(LeastViewedCountPostResult(it, viewCounts(followers().sortedBy { it.engagedUserModel.storyViewCount }))::invoke)
    }

    /** Viewers who don't follow the account, fewest views first. */
    override fun getNotFollowedLeastViewedCount() = load<List<UserStoryViewCountModel>> {
        onMain(LeastViewedCountPostResult(it, viewCounts(engaged().filter { !it.engagedUserModel.isFollower && it.engagedUserModel.storyViewCount > 0 }
            .sortedBy { it.engagedUserModel.storyViewCount }))::invoke)
    }

    override fun getMostViewedStories() = load<List<StoryModel>> {
        // Stories come from the story table that the stories batch fills, so stories no longer
        // current still count.
        onMain(UserActiveStoriesPostResult(it, db().stories().sortedByDescending { it.viewerCount })::invoke)
    }

    override fun getLeastViewedStories() = load<List<StoryModel>> {
        onMain(UserActiveStoriesPostResult(it, db().stories().sortedBy { it.viewerCount })::invoke)
    }

    /** Videos by their view count. */
    private fun videos() = db().medias().filter { it.mediaType == 2 }
    /**
     * Only media type 2 (video) is ranked by view count here.
     */
    override fun getMostViewedMedias() = load<List<MediaModel>> { Top5MediasPost(it, videos().sortedByDescending { it.viewCount }) }
    override fun getLeastViewedMedias() = load<List<MediaModel>> { Top5MediasPost(it, videos().sortedBy { it.viewCount }) }

    override fun getMostLikedMedias() = load<List<MediaModel>> {
        // All stored medias, most likes first.
        update(MostLikedMediasUpdater(it, db().medias().sortedByDescending { it.likeCount }, null))
    }

    override fun getLeastLikedMedias() = load<List<MediaModel>> { Top5MediasPost(it, db().medias().sortedBy { it.likeCount }) }

    override fun getMostCommentedMedias() = load<List<MediaModel>> {
        onMain(MostCommentedMediasPostResult(it, db().medias().sortedByDescending { it.commentCount })::invoke)
    }

    override fun getLeastCommentedMedias() = load<List<MediaModel>> { Top5MediasPost(it, db().medias().sortedBy { it.commentCount }) }

    override fun getMostPopularMedias() = load<List<MediaModel>> {
        // Popularity is likeCount plus commentCount.
        Top5MediasPost(it, db().medias().sortedByDescending { it.likeCount + it.commentCount })
    }

    override fun getLeastPopularMedias() = load<List<MediaModel>> { Top5MediasPost(it, db().medias().sortedBy { it.likeCount + it.commentCount }) }

    override fun getFavUsers() = load<List<EngagedUserBookmarkedWithMetadataModel>> { liveData ->
        val favs = db().ids("SELECT uid FROM fav").toSet()
        // Favourites without an engaged row are left out of this list, though they stay in the fav
        // table.
        FavUsersPost(liveData, engaged().filter { it.engagedUserModel.userId in favs }
            .map { EngagedUserBookmarkedWithMetadataModel(it.userMetadataModel, it.engagedUserModel) })
    }

    /** Marks a favourite; a user not seen in a sync yet is read from the API first. */
    override fun addFavUser(userId: Long?) {
        background(MutableLiveData<Unit>()) {
            val db = db()
            // The users row is created first so the favourite can be shown with its metadata; if
            // the info request fails, the fav row is still written.
            if (db.ids("SELECT id FROM users WHERE id = ?", "$userId").isEmpty())
                api.userInfo("$userId").execute().body()?.user?.let {
                    db.exec("INSERT INTO users VALUES(?,?,?,?,?,?)", it.pk, it.username, it.full_name, it.profile_pic_url,
                        it.is_private == true, it.is_verified == true)
                }
            // OR IGNORE makes a repeated add do nothing.
            db.exec("INSERT OR IGNORE INTO fav VALUES(?)", userId)
        }
    }

    override suspend fun getStalkerCandidates() = withContext(Dispatchers.IO) {
        val users = engaged().associateBy { it.engagedUserModel.userId }
        db().query("SELECT * FROM stalker") { c ->
            StalkerCandidateWithMetadataModel().apply {
                // Column 0 is the user id and column 1 the seen flag; metadata and engagement stay
                // null for a candidate with no engaged row.
                userMetadataModel = users[c.getLong(0)]?.userMetadataModel
                engagedUserModel = users[c.getLong(0)]?.engagedUserModel
                stalkerCandidateEntityModel = StalkerCandidateEntityModel().apply {
                    userId = c.getLong(0)
                    isSeen = c.getInt(1) == 1
                }
            }
        }.toCollection(ArrayList())
    }

    /**
     * Marks every stored candidate as seen at once.
     */
    override suspend fun updateAllSeen() = withContext(Dispatchers.IO) { db().exec("UPDATE stalker SET seen = 1") }

    /** After a follow or unfollow from the app. */
    override fun updateFollowingStateDb(engagedUser: EngagedUserModel) = db().exec(
        if (engagedUser.isFollowing) "INSERT OR IGNORE INTO following VALUES(?)" else "DELETE FROM following WHERE uid = ?",
        engagedUser.userId
    )

    /**
     * Reads the stored notifications off the main thread.
     */
    override suspend fun getNotifications() = withContext(Dispatchers.IO) { db().notifications() }

    /**
     * Deletes every stored notification of that kind, matched by the enum's name.
     */
    override suspend fun deleteNotification(type: NotificationTypes) =
        withContext(Dispatchers.IO) { db().exec("DELETE FROM notification WHERE type = ?", type.name) }

    /**
     * Any failure of the sync, in the network or in the database, becomes false; nothing is
     * rethrown.
     */
    override suspend fun getUserFollowersAndFollowingsBatch(userId: Long?) = try {
        getUserFollowersAndFollowingsOnlyBatch(userId)
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Stores the followers and followings and compares them with the last sync (a first sync has nothing
     * to compare): new followers are gained; a lost one whom the API no longer shows has closed the
     * account, or, when a visitor (no cookie) still finds them, blocks the account.
     */
    override suspend fun getUserFollowersAndFollowingsOnlyBatch(userId: Long?) = withContext(Dispatchers.IO) {
        // account() also records id as synced, so the statistics read this account's database
        // while no app user is set.
        val id = account(userId)
        // Both lists are read in full before any write, so an error page throws and leaves the
        // stored snapshot unchanged.
        val followers = users { api.followers("$id", it) }
        val followings = users { api.followings("$id", it) }
        val db = db(id)
        // Read before the writes below, so the first sync records no gained followers even though
        // every follower is new to the database.
        val first = db.isFirstSync()
        // A follower without pk makes !! throw, which fails the batch.
        val now = followers.map { it.pk!! }.toSet()
        val old = db.ids("SELECT uid FROM follower").toSet()
        // Each lost follower costs up to two info requests, made outside the transaction; for
        // example, old {1, 2, 3} and now {2, 3, 4} give lost {1} and gained {4}.
        val lost = (old - now).associateWith {
            when {
                // Still found with the cookie means the user only unfollowed.
                api.userInfo("$it").execute().isSuccessful -> NotificationTypes.LOST_FOLLOWERS.name
                visitorApi.userInfo("$it").execute().isSuccessful -> NotificationTypes.BLOKCED_FOLLOWERS.name
                else -> ReaportsDatabase.CLOSED
            }
        }
        db.transaction {
            if (!first) (now - old).forEach { db.event(it, NotificationTypes.NEW_FOLLOWERS.name) }
            lost.forEach { (uid, kind) -> db.event(uid, kind) }
            (followers + followings).forEach(db::saveUser)
            // The new follower set replaces the stored one and becomes old in the next sync.
            db.replace("follower", now)
            db.replace("following", followings.map { it.pk })
            // Cuts the time down to a whole number of days, so repeated syncs on one day replace a
            // single stats row; for example, 90,000,000 ms gives 86,400,000.
            val day = System.currentTimeMillis() / DAY * DAY
            // The media count is the current size of the media table; the media batch later
            // overwrites it for the same day.
            db.exec("INSERT OR REPLACE INTO stats VALUES(?,?,?,(SELECT count(*) FROM media))", day, now.size, followings.size)
            // Recomputes the stalker candidates from the data just written.
            db.refreshStalkers()
        }
    }

    /** The count newest followers; those not known yet are stored as gained (after a first full sync). */
    override suspend fun getNewFollowersQuick(userId: Long?, count: Int) = withContext(Dispatchers.IO) {
        val id = account(userId)
        val db = db(id)
        // Before a full sync there is no stored follower set to compare with, so nothing is done.
        if (db.isFirstSync()) return@withContext
        val newest = ArrayList<UserShort>()
        var cursor: String? = null
        do {
            // An error page ends the read with what was collected, where pages() would throw.
            val page = api.followers("$id", cursor).execute().body() ?: break
            newest += page.users.orEmpty()
            cursor = page.next_max_id
        } while (cursor != null && newest.size < count)
        val known = db.ids("SELECT uid FROM follower").toSet()
        db.transaction {
            // Only the first count users are checked, and each unknown one is added to follower,
            // so the next full sync does not report them as gained again.
            newest.take(count).filter { it.pk !in known }.forEach {
                db.saveUser(it)
                db.exec("INSERT INTO follower VALUES(?)", it.pk)
                db.event(it.pk!!, NotificationTypes.NEW_FOLLOWERS.name)
            }
        }
    }

    /**
     * The account's medias with likers and commenters; likes and comments gone since the last sync are kept as deleted.
     * The day's stats row, written by the follower batch, takes the new media count.
     */
    override suspend fun getUserMediaDataOnlyBatch(userId: Long?) = withContext(Dispatchers.IO) {
        val id = account(userId)
        // Likers are read with one request per media and comments over all their pages; a failed
        // liker or comment read throws and stops the batch before any write.
        val medias = medias { api.userFeed("$id", it) }.map { m ->
            val likers = api.mediaLikers("${m.id}").execute().body()?.users ?: throw IOException("likers of ${m.id}")
            Triple(m, likers, pages({ it.next_max_id }) { api.mediaComments("${m.id}", it) }.flatMap { it.comments.orEmpty() })
        }
        val db = db(id)
        val now = System.currentTimeMillis()
        db.transaction {
            // Only medias already stored can have likes or comments that disappeared, so a new
            // media is skipped in this comparison.
            val known = db.query("SELECT id FROM media") { it.getString(0) }.toSet()
            medias.filter { it.first.id in known }.forEach { (m, likers, comments) ->
                val likerIds = likers.map { it.pk }
                val commentIds = comments.map { it.pk }
                // Stored likers missing from the new liker list are recorded as deleted with kind
                // "L" and the sync time.
                db.ids("SELECT uid FROM likes WHERE media = ?", "${m.id}").filter { it !in likerIds }
                    .forEach { db.exec("INSERT INTO deleted VALUES(?,?,?,?)", it, m.id, "L", now) }
                // Stored comments are compared by comment id, so a removed comment is recorded
                // with kind "C" even if its author still has other comments.
                db.query("SELECT uid, id FROM comments WHERE media = ?", "${m.id}") { it.getLong(0) to it.getString(1) }
                    .filter { it.second !in commentIds }.forEach { db.exec("INSERT INTO deleted VALUES(?,?,?,?)", it.first, m.id, "C", now) }
            }
            // All three tables are emptied and refilled, so medias gone from the feed disappear
            // along with their likes and comments.
            listOf("media", "likes", "comments").forEach { db.exec("DELETE FROM $it") }
            medias.forEach { (m, likers, comments) ->
                db.exec("INSERT INTO media VALUES(?,?,?,?,?,?,?)", m.id, m.media_type, m.taken_at,
                    m.image_versions2?.candidates?.firstOrNull()?.url, m.like_count, m.comment_count, m.view_count ?: 0)
                likers.forEach { db.saveUser(it); db.exec("INSERT INTO likes VALUES(?,?)", m.id, it.pk) }
                // A comment without a user stores a null user id and saves no user.
                comments.forEach { c -> c.user?.let(db::saveUser); db.exec("INSERT INTO comments VALUES(?,?,?)", m.id, c.user?.pk, c.pk) }
            }
            // Changes only the current day's row; if the follower batch has not written one for
            // this day, no row changes.
            db.exec("UPDATE stats SET medias = ? WHERE day = ?", medias.size, now / DAY * DAY)
            db.refreshStalkers()
        }
    }

    /** The account's current stories with their viewers; earlier stories stay as stored. */
    override suspend fun getUserStoriesBatch(userId: Long?) = withContext(Dispatchers.IO) {
        val id = account(userId)
        // An error answer throws before any write, so the stored stories stay as they are.
        val stories = api.userStories("$id").execute().body()?.items ?: throw IOException("stories of $id")
        // Viewers of every story are read in full before the transaction.
        val viewers = stories.map { s -> pages({ it.next_max_id }) { api.storyViewers("${s.id}", it) }.flatMap { it.users.orEmpty() } }
        val db = db(id)
        db.transaction {
            stories.zip(viewers).forEach { (s, users) ->
                db.exec("INSERT OR REPLACE INTO story VALUES(?,?,?,?,?)", s.id, s.taken_at, s.media_type,
                    s.image_versions2?.candidates?.firstOrNull()?.url, s.video_versions?.firstOrNull()?.url)
                // The story's old viewers are removed before the new list is written, so a rerun
                // does not duplicate rows.
                db.exec("DELETE FROM viewer WHERE story = ?", s.id)
                users.forEach { db.saveUser(it); db.exec("INSERT INTO viewer VALUES(?,?)", s.id, it.pk) }
            }
            db.refreshStalkers()
        }
    }

    /** The medias the account liked, by their owners. */
    override suspend fun getLikedFeedsBatch(userId: Long?) = feed("liked", userId) { _, cursor -> api.likedFeed(cursor) }

    /** The medias the account is tagged in, by their owners. */
    override suspend fun getTaggedFeedsBatch(userId: Long?) = feed("tagged", userId) { id, cursor -> api.taggedFeed("$id", cursor) }

    /**
     * table goes straight into the SQL text; its callers pass only the literals "liked" and
     * "tagged".
     */
    private suspend fun feed(table: String, userId: Long?, call: (Long, String?) -> Call<UserMediasResponseModel>) = withContext(Dispatchers.IO) {
        val id = account(userId)
        val medias = medias { call(id, it) }
        val db = db(id)
        db.transaction {
            // The table is cleared and refilled, so it holds only the latest read.
            db.exec("DELETE FROM $table")
            // A media without a user stores a null owner.
            medias.forEach { m -> m.user?.let(db::saveUser); db.exec("INSERT INTO $table VALUES(?,?)", m.id, m.user?.pk) }
        }
    }

    companion object {
        /**
         * Milliseconds in a day; the day keys of the stats rows are multiples of it.
         */
        private const val DAY = DateUtils.DAY_IN_MILLIS
        /** GraphQL query of a user's posts (data.user.edge_owner_to_timeline_media). */
        private const val USER_POSTS_QUERY_HASH = "003056d32c2554def87228bc3fd9668a"
        /**
         * Caps getMostPostsInTimeline at 10 timeline pages.
         */
        private const val TIMELINE_PAGES = 10
    }
}
