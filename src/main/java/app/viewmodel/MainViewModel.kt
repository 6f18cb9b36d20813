/*
 * Exposes an Instagram-style account's statistics, stories, posts, follow actions and search
 * history to the UI by forwarding almost every call to the repository from ReaportsSDK. Most
 * methods return whatever the repository returns and add no logic of their own. A few methods read
 * local DAOs or the repository on a background coroutine and then publish the result through a new
 * LiveData on the main thread. Calls that need the signed-in account take its id from appUser,
 * which is fixed when the ViewModel is built and may be null.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvibex.app.models.PostWithDownloadsEntityModel
import com.melvibex.app.models.SearchHistoryEntityModel
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.StalkerCandidateWithMetadataModel
import com.melvibex.asdk.models.UserResponseModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import core.AppPrefs
import core.AppProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * appUser is nullable, so every appUser?.userId below passes null to the repository or DAO when no
 * account was supplied.
 */
class MainViewModel(private val appUser: AppUserModel?) : ViewModel() {
    /**
     * The repository is fetched once when the ViewModel is built and shared by every method, so
     * all calls go through the same instance.
     */
    private val repository = ReaportsSDK.getRepository()
    fun getUserStats() = repository.getUserStats()

    fun getLeastEngagedUsers() = repository.getLeastEngagedUsers()

    fun getMostViewedStories() = repository.getMostViewedStories()
    fun getLeastViewedStories() = repository.getLeastViewedStories()

    fun getMostViewedMedias() = repository.getMostViewedMedias()
    fun getLeastViewedMedias() = repository.getLeastViewedMedias()

    fun getMostLikedMedias() = repository.getMostLikedMedias()
    fun getLeastLikedMedias() = repository.getLeastLikedMedias()

    fun getMostPopularMedias() = repository.getMostPopularMedias()
    fun getLeastPopularMedias() = repository.getLeastPopularMedias()

    fun getMostCommentedMedias() = repository.getMostCommentedMedias()
    fun getLeastCommentedMedias() = repository.getLeastCommentedMedias()

    fun getMostLikeUsers() = repository.getMostLikeUsers()
    fun getLeastLikeUsers() = repository.getLeastLikeUsers()


    fun getMostCommentUsers() = repository.getMostCommentUsers()
    fun getLeastCommentUsers() = repository.getLeastCommentUsers()

    fun getNoLikeOrCommentUsers() = repository.getNoLikeOrCommentUsers()

    fun getLikeOrCommentButNoFollowUsers() = repository.getLikeOrCommentButNoFollowUsers()

    fun getMostEngagedUsers() = repository.getMostEngagedUsers()

    fun getBlockMeUsers() = repository.getBlockMeUsers()

    fun getTagYouUsers() = repository.getTagYouUsers()

    fun getClosedAccounts() = repository.getClosedAccounts()

    fun getLostUsers() = repository.getLostUsers()
    fun getGainedUsers() = repository.getGainedUsers()

    fun getUsersDeleteComment() = repository.getUsersDeleteComment()
    fun getUsersDeleteLike() = repository.getUsersDeleteLike()

    /**
     * This is fire-and-forget: the update runs on GlobalScope's default dispatcher, and the caller
     * gets no result or completion signal.
     */
    fun updateStalkersSeen(){
        GlobalScope.launch {
            repository.updateAllSeen()
        }
    }



    fun getDashboardStats() = repository.getDashboardStats()


    /**
     * Only this call and getCurrentUserStories use the constructor's account id; the other user
     * lookups take an explicit id from the caller.
     */
    fun getMostPostsInTimeline() = repository.getMostPostsInTimeline(appUser?.userId)

    fun getFriendDetail(userId: Long?) = repository.getFriendDetail(userId)

    fun getUserHighlightedStories(userId: String?) =
        repository.getUserHighlightedStories(userId)

    fun getUserHighlights(userId: Long?) = repository.getUserHighlights(userId)

    fun getUserDetails(userId: Long?) = repository.getUserDetails(userId)

    fun searchUsers(keyword: String?) = repository.searchUsers(keyword)

    fun getPostDetail(postId: String?) = repository.getPostDetail(postId)

    fun getIgtvDetail(mediaId: String?) = repository.getIgtvDetail(mediaId)

    fun getArchivedStories() = repository.getArchivedStories()

    fun getStoryViewers(storyId: String?) = repository.getStoryViewers(storyId)

    /**
     * When the caller gives no maxId, null is passed through to the repository.
     */
    fun getStoryArchive(maxId: String? = null) = repository.getStoryArchive(maxId)

    fun getStoryArchiveMedias(ids: ArrayList<String>) =
        repository.getStoryArchiveMedias(ids)


    fun getUserActiveStories() = repository.getUserActiveStories()

    fun getCurrentUserStories() = repository.getUserStories(appUser?.userId)
    fun getUserStories(userId: Long?) = repository.getUserStories(userId)

    fun getPostDetailSync(postId: String?) = repository.getPostDetailSync(postId)

    fun getFavUsers() = repository.getFavUsers()
    fun addFavUser(userId: Long?) = repository.addFavUser(userId)

    /**
     * Each call builds a fresh LiveData and starts a new load, so observers of an earlier call
     * don't get later results. The returned LiveData holds no value until the coroutine finishes.
     */
    fun getStalkersList(): LiveData<List<StalkerCandidateWithMetadataModel>> {
        val liveData: MutableLiveData<List<StalkerCandidateWithMetadataModel>> =
            MutableLiveData()
        GlobalScope.launch {
            // Falls back to an empty list when loading fails
            var users = arrayListOf<StalkerCandidateWithMetadataModel>()
            try {
                users = repository.getStalkerCandidates()
            }catch (e:Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            // setValue must run on the main thread, so the result is handed back through
            // Dispatchers.Main instead of being set from the background thread.
            withContext(Dispatchers.Main) {
                liveData.setValue(users)
            }
        }
        return liveData
    }
    /**
     * The DAO may return null, for example when no row matches id, and that null is emitted as is.
     * As with the other loaders, the LiveData is new on each call and starts empty.
     */
    fun getDownloadedPost(id: Int?): LiveData<PostWithDownloadsEntityModel?> {
        val liveData: MutableLiveData<PostWithDownloadsEntityModel?> =
            MutableLiveData()
        GlobalScope.launch {
            val postDetail =
                AppProvider.getDatabase().postDownloadsDao().getPostWithDownloads(id)
            withContext(Dispatchers.Main) {
                liveData.setValue(postDetail)
            }
        }
        return liveData
    }

    fun getSearchHistoryList(): LiveData<List<SearchHistoryEntityModel>?> {
        val liveData: MutableLiveData<List<SearchHistoryEntityModel>?> =
            MutableLiveData()
        GlobalScope.launch {
            // With a null appUser, the DAO is queried with a null user id.
            val searchHistory =
                AppProvider.getDatabase().searchHistoryDao().getByUserId(appUser?.userId)
            withContext(Dispatchers.Main) {
                liveData.setValue(searchHistory)
            }
        }
        return liveData
    }


    /**
     * The insert runs on a background coroutine. Nothing is returned, so a caller that reads the
     * history right after this call may not see the new entry yet.
     */
    fun saveUserSearchHistory(historyEntity: SearchHistoryEntityModel) {
        GlobalScope.launch {
            AppProvider.getDatabase().searchHistoryDao().insert(historyEntity)
        }

    }

    /**
     * The order matters. The cookie is first saved in AppPrefs under "instaCookie", then handed to
     * the repository, and only then is the current user requested, so the lookup happens after the
     * repository has the new cookie.
     */
    fun setCookieAndLoadUser(cookie: String): LiveData<UserResponseModel> {
        AppPrefs.getInstance().putString("instaCookie", cookie)
        repository.refreshCookie(cookie)
        return repository.getCurrentUser()
    }

    fun getCurrentUser() = repository.getCurrentUser()

    fun getFollowersYouNotFollow() = repository.getFollowersYouNotFollow()

    fun getFollowingsNotFollowYou() = repository.getFollowingsNotFollowYou()

    fun getYourBesties() = repository.getYourBesties()

    fun getYouLikedButNoFollowUsers() = repository.getYouLikedButNoFollowUsers()

    fun getYouMostLikedUsers() = repository.getYouMostLikedUsers()

    fun getFollowerMostViewedCount() = repository.getFollowerMostViewedCount()

    fun getFollowerLeastViewedCount() = repository.getFollowerLeastViewedCount()

    fun getNotFollowedLeastViewedCount() = repository.getNotFollowedLeastViewedCount()

    fun friendshipShowAsync(userId: Long?) = repository.friendshipShowAsync(userId)

    fun getFriendStatusMany(userIds: ArrayList<Long>) =repository.getFriendStatusMany(userIds)

    fun followUser(userId: Long?) = repository.followUser(userId)
    fun unfollowUser(userId: Long?) = repository.unfollowUser(userId)

    fun followUserSync(userId: Long?) = repository.followUserSync(userId)
    fun unfollowUserSync(userId: Long?) = repository.unfollowUserSync(userId)

    fun getIgtvDetailSync(mediaId: String?) = repository.getIgtvDetailSync(mediaId)

    fun getUserIgtvs(userId: Long?, cursor: String?) =
        repository.getUserIgtvs(userId, cursor)

    fun getUserPosts(userId: Long?, cursor: String?) =
        repository.getUserPosts(userId, cursor)

    /**
     * The parameter shadows the constructor property. Only the repository is updated, and this
     * ViewModel's own appUser, a val, keeps the account it was built with.
     */
    fun updateAppUser(appUser: AppUserModel?) {
        repository.updateAppUser(appUser)
    }

    /**
     * This forwards to the repository's database update of the engaged user's following state and
     * returns nothing.
     */
    fun updateFollowingState(engagedUser: EngagedUserModel) {
        repository.updateFollowingStateDb(engagedUser)
    }

    fun getStoryUserList() = repository.getStoryUserList()
}
