/*
 * Gives the app one entry to the SDK: ReaportsSDK.init builds the implementation and
 * getRepository() hands it out, so init must run first or reading the lateinit repository throws.
 * ReaportsSDK's Retrofit clients post their callbacks to the main looper. Suspend members need a
 * coroutine; QuickFollowerRefreshWorkManager calls getNewFollowersQuick from its doWork with the
 * default user's id and the "userDiffCount" input, which is 0 when absent.
 */
package com.melvibex.asdk

import androidx.lifecycle.LiveData
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.database.models.EngagedUserBookmarkedWithMetadataModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.MediaDeletedUserModel
import com.melvibex.asdk.database.models.MediaModel
import com.melvibex.asdk.database.models.NotificationModel
import com.melvibex.asdk.database.models.StalkerCandidateWithMetadataModel
import com.melvibex.asdk.database.models.StoryModel
import com.melvibex.asdk.database.models.UserDashboardDetailView
import com.melvibex.asdk.database.models.UserStatsModel
import com.melvibex.asdk.database.models.UserStoryViewCountModel
import com.melvibex.asdk.enums.NotificationTypes
import com.melvibex.asdk.models.FeedModel
import com.melvibex.asdk.models.FriendDetailResponseModel
import com.melvibex.asdk.models.FriendshipResponseModel
import com.melvibex.asdk.models.FriendshipStatusManyResponseModel
import com.melvibex.asdk.models.FriendshipStatusModel
import com.melvibex.asdk.models.LeastInteractedFollowersResponseModel
import com.melvibex.asdk.models.ReelsMediaResponseModel
import com.melvibex.asdk.models.StoryArchiveResponseModel
import com.melvibex.asdk.models.StoryUserListResponseModel
import com.melvibex.asdk.models.UserFollowersResponseModel
import com.melvibex.asdk.models.UserMediasResponseModel
import com.melvibex.asdk.models.UserResponseModel
import com.melvibex.asdk.models.UserStoryResponseModel
import com.melvibex.asdk.models.UserStoryViewerResponseModel

/**
 * What the app asks of the SDK. Reads answer through LiveData; a failed read posts null (the
 * app.statistics callbacks say where it posts nothing). "Sync" members block: call them off the main thread.
 */
interface IRepository {
    // The account and Instagram's API
    fun refreshCookie(cookie: String)
    fun getCurrentUser(): LiveData<UserResponseModel>
    suspend fun refreshCurrentUser()
    fun updateAppUser(appUser: AppUserModel?)
    /**
     * The profile screen shows the picture, full name and counts from the answer's user, prints a
     * missing follower or following count as 0, and leaves its views unchanged when the answer or
     * its user is null.
     */
    fun getFriendDetail(userId: Long?): LiveData<FriendDetailResponseModel>
    /**
     * Takes the same nullable Long id as getFriendDetail but answers with an
     * EngagedUserWithMetadataModel, the metadata and engagement pair, rather than an API response
     * model.
     */
    fun getUserDetails(userId: Long?): LiveData<EngagedUserWithMetadataModel>
    fun searchUsers(keyword: String?): LiveData<UserFollowersResponseModel?>
    fun getUserStories(userId: Long?): LiveData<UserStoryResponseModel>
    fun getUserActiveStories(): LiveData<List<StoryModel>>
    fun getStoryUserList(): LiveData<StoryUserListResponseModel?>
    fun getUserHighlights(userId: Long?): LiveData<StoryUserListResponseModel?>
    /**
     * Takes the user id as a String, while the other user calls here take a nullable Long.
     */
    fun getUserHighlightedStories(userId: String?): LiveData<ReelsMediaResponseModel?>
    fun getStoryArchive(maxId: String?): LiveData<StoryArchiveResponseModel?>
    fun getStoryArchiveMedias(ids: ArrayList<String>): LiveData<ReelsMediaResponseModel?>
    fun getArchivedStories(): LiveData<List<StoryModel>>
    fun getStoryViewers(storyId: String?): LiveData<UserStoryViewerResponseModel>
    fun getPostDetail(postId: String?): LiveData<UserMediasResponseModel?>
    /**
     * The blocking form of getPostDetail returns the same nullable model itself instead of through
     * LiveData.
     */
    fun getPostDetailSync(postId: String?): UserMediasResponseModel?
    fun getIgtvDetail(mediaId: String?): LiveData<UserMediasResponseModel?>
    fun getIgtvDetailSync(mediaId: String?): UserMediasResponseModel?
    fun getUserPosts(userId: Long?, cursor: String?): LiveData<FeedModel?>
    fun getUserIgtvs(userId: Long?, cursor: String?): LiveData<UserMediasResponseModel?>
    fun friendshipShowAsync(userId: Long?): LiveData<FriendshipStatusModel?>
    /**
     * Takes a non-null ArrayList of ids, so a caller with no ids passes an empty list rather than
     * null.
     */
    fun getFriendStatusMany(userIds: ArrayList<Long>): LiveData<FriendshipStatusManyResponseModel?>
    /**
     * The profile screen stores and announces the change only when the answer's
     * friendship_status.following is non-null; a null anywhere on that path skips both the update
     * and the UnfollowUsersEvent.
     */
    fun followUser(userId: Long?): LiveData<FriendshipResponseModel?>
    /**
     * Answered like followUser; the profile screen reads the new state from the answer rather than
     * assuming it is false.
     */
    fun unfollowUser(userId: Long?): LiveData<FriendshipResponseModel?>
    fun followUserSync(userId: Long?): FriendshipResponseModel?
    fun unfollowUserSync(userId: Long?): FriendshipResponseModel?
    fun getMostPostsInTimeline(userId: Long?): LiveData<LeastInteractedFollowersResponseModel>

    // The synced database: statistics, batches, notifications, stalkers, favourites
    fun getUserStats(): LiveData<List<UserStatsModel>>
    fun getDashboardStats(): LiveData<UserDashboardDetailView>
    fun getMostLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getLeastLikeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getMostCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getLeastCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getMostEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getLeastEngagedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getNoLikeOrCommentUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getLikeOrCommentButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getBlockMeUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getTagYouUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getClosedAccounts(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getLostUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getGainedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    /**
     * Each MediaDeletedUserModel pairs the user's metadata with the id of the media the like was
     * taken back from.
     */
    fun getUsersDeleteLike(): LiveData<List<MediaDeletedUserModel>>
    fun getUsersDeleteComment(): LiveData<List<MediaDeletedUserModel>>
    fun getFollowersYouNotFollow(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getFollowingsNotFollowYou(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getYourBesties(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getYouLikedButNoFollowUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getYouMostLikedUsers(): LiveData<List<EngagedUserWithMetadataModel>>
    fun getFollowerMostViewedCount(): LiveData<List<UserStoryViewCountModel>>
    fun getFollowerLeastViewedCount(): LiveData<List<UserStoryViewCountModel>>
    fun getNotFollowedLeastViewedCount(): LiveData<List<UserStoryViewCountModel>>
    fun getMostViewedStories(): LiveData<List<StoryModel>>
    fun getLeastViewedStories(): LiveData<List<StoryModel>>
    fun getMostViewedMedias(): LiveData<List<MediaModel>>
    fun getLeastViewedMedias(): LiveData<List<MediaModel>>
    fun getMostLikedMedias(): LiveData<List<MediaModel>>
    fun getLeastLikedMedias(): LiveData<List<MediaModel>>
    fun getMostCommentedMedias(): LiveData<List<MediaModel>>
    fun getLeastCommentedMedias(): LiveData<List<MediaModel>>
    fun getMostPopularMedias(): LiveData<List<MediaModel>>
    fun getLeastPopularMedias(): LiveData<List<MediaModel>>
    fun getFavUsers(): LiveData<List<EngagedUserBookmarkedWithMetadataModel>>
    /** Marks a favourite (the profile screen). */
    fun addFavUser(userId: Long?)
    /**
     * Suspends and returns the list itself, so it must run in a coroutine, and unlike the LiveData
     * reads it gives a single value.
     */
    suspend fun getStalkerCandidates(): ArrayList<StalkerCandidateWithMetadataModel>
    suspend fun updateAllSeen()
    /**
     * A model built with only userId and isFollowing, as the profile screen builds one, still
     * carries 0 for every count and false for isFollower, since those are the Java defaults.
     */
    fun updateFollowingStateDb(engagedUser: EngagedUserModel)
    suspend fun getNotifications(): List<NotificationModel>
    /**
     * Takes only a NotificationTypes, with no notification id or user.
     */
    suspend fun deleteNotification(type: NotificationTypes)
    /**
     * The only batch member with a result, a Boolean a caller can branch on; the other batch
     * members return nothing.
     */
    suspend fun getUserFollowersAndFollowingsBatch(userId: Long?): Boolean
    suspend fun getUserFollowersAndFollowingsOnlyBatch(userId: Long?)
    suspend fun getUserMediaDataOnlyBatch(userId: Long?)
    suspend fun getUserStoriesBatch(userId: Long?)
    suspend fun getLikedFeedsBatch(userId: Long?)
    suspend fun getTaggedFeedsBatch(userId: Long?)
    /** The count newest followers; those not yet stored count as gained. */
    suspend fun getNewFollowersQuick(userId: Long?, count: Int)
}
