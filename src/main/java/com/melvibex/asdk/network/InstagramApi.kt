package com.melvibex.asdk.network

import com.melvibex.asdk.models.CommentsResponseModel
import com.melvibex.asdk.models.FriendDetailResponseModel
import com.melvibex.asdk.models.FriendshipResponseModel
import com.melvibex.asdk.models.FriendshipStatusManyResponseModel
import com.melvibex.asdk.models.FriendshipStatusModel
import com.melvibex.asdk.models.MediaLikersResponseModel
import com.melvibex.asdk.models.ReelsMediaResponseModel
import com.melvibex.asdk.models.StoryArchiveResponseModel
import com.melvibex.asdk.models.StoryUserListResponseModel
import com.melvibex.asdk.models.TimelineModel
import com.melvibex.asdk.models.UserFollowersResponseModel
import com.melvibex.asdk.models.UserMediasResponseModel
import com.melvibex.asdk.models.UserResponseModel
import com.melvibex.asdk.models.UserStoryResponseModel
import com.melvibex.asdk.models.UserStoryViewerResponseModel
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Instagram's private API as the SDK reads it. Ids go in as text ("$userId"), so a null id asks for
 * user "null" and ends as a 404 rather than an exception. Lists page by cursor: pass null first, then
 * each page's next_max_id until it is null (graphQL: page_info.end_cursor as "after").
 */
interface InstagramApi {
    @GET("api/v1/accounts/current_user/")
    fun currentUser(): Call<UserResponseModel?>

    /** 404 for an unknown or closed account, and for a user who blocks the account. */
    @GET("api/v1/users/{id}/info/")
    fun userInfo(@Path("id") userId: String): Call<FriendDetailResponseModel?>

    @GET("api/v1/users/search/")
    fun searchUsers(@Query("q") query: String?): Call<UserFollowersResponseModel?>

    @GET("api/v1/friendships/{id}/followers/")
    fun followers(@Path("id") userId: String, @Query("max_id") maxId: String?): Call<UserFollowersResponseModel>

    @GET("api/v1/friendships/{id}/following/")
    fun followings(@Path("id") userId: String, @Query("max_id") maxId: String?): Call<UserFollowersResponseModel>

    @GET("api/v1/friendships/show/{id}/")
    fun friendshipShow(@Path("id") userId: String): Call<FriendshipStatusModel?>

    /** userIds: comma-separated. */
    @FormUrlEncoded
    @POST("api/v1/friendships/show_many/")
    fun friendshipShowMany(@Field("user_ids") userIds: String): Call<FriendshipStatusManyResponseModel?>

    @POST("api/v1/friendships/create/{id}/")
    fun follow(@Path("id") userId: String): Call<FriendshipResponseModel?>

    @POST("api/v1/friendships/destroy/{id}/")
    fun unfollow(@Path("id") userId: String): Call<FriendshipResponseModel?>

    @GET("api/v1/feed/user/{id}/")
    fun userFeed(@Path("id") userId: String, @Query("max_id") maxId: String?): Call<UserMediasResponseModel>

    @GET("api/v1/igtv/channel/")
    fun igtvChannel(@Query("id") channelId: String, @Query("max_id") maxId: String?): Call<UserMediasResponseModel>

    /** Works for posts, IGTV videos and story items; the answer's items hold the one media. */
    @GET("api/v1/media/{id}/info/")
    fun mediaInfo(@Path("id") mediaId: String): Call<UserMediasResponseModel>

    @GET("api/v1/media/{id}/likers/")
    fun mediaLikers(@Path("id") mediaId: String): Call<MediaLikersResponseModel?>

    @GET("api/v1/media/{id}/comments/")
    fun mediaComments(@Path("id") mediaId: String, @Query("max_id") maxId: String?): Call<CommentsResponseModel>

    /** A user's current stories. */
    @GET("api/v1/feed/user/{id}/reel_media/")
    fun userStories(@Path("id") userId: String): Call<UserStoryResponseModel>

    @GET("api/v1/feed/reels_tray/")
    fun reelsTray(): Call<StoryUserListResponseModel?>

    /** The tray's ids ("highlight:...") are reel ids for reelsMedia. */
    @GET("api/v1/highlights/{id}/highlights_tray/")
    fun highlightsTray(@Path("id") userId: String): Call<StoryUserListResponseModel?>

    @GET("api/v1/feed/reels_media/")
    fun reelsMedia(@Query("reel_ids") reelIds: List<String?>): Call<ReelsMediaResponseModel?>

    @GET("api/v1/archive/reel/day_shells/")
    fun storyArchive(@Query("max_id") maxId: String?): Call<StoryArchiveResponseModel?>

    @GET("api/v1/media/{id}/list_reel_media_viewer/")
    fun storyViewers(@Path("id") storyId: String, @Query("max_id") maxId: String?): Call<UserStoryViewerResponseModel>

    @GET("api/v1/feed/timeline/")
    fun timeline(@Query("max_id") maxId: String?): Call<TimelineModel?>

    /** Medias the account liked. */
    @GET("api/v1/feed/liked/")
    fun likedFeed(@Query("max_id") maxId: String?): Call<UserMediasResponseModel>

    /** Medias the user is tagged in. */
    @GET("api/v1/usertags/{id}/feed/")
    fun taggedFeed(@Path("id") userId: String, @Query("max_id") maxId: String?): Call<UserMediasResponseModel>

    /** variables: JSON {"id": userId, "first": n, "after": cursor}; the answer is a GraphQL page (FeedCallback). */
    @GET("graphql/query/")
    fun graphql(@Query("query_hash") queryHash: String, @Query("variables") variables: String): Call<Any>
}
