/*
 * One dated snapshot of the follower, following and media counts, as getUserStats hands it on for
 * the stats history.
 */
package com.melvibex.asdk.database.models;

/** The account's counts at one time (date in epoch millis). */
public class UserStatsModel {
    /**
     * The follower batch writes its stats row keyed by the current time cut down to a whole number
     * of days.
     */
    private long date;
    private int followerCount;
    private int followingCount;
    /**
     * Starts as the size of the media table and is later overwritten by the media batch for the
     * same day.
     */
    private int mediaCount;

    public UserStatsModel() {
    }

    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public int getFollowerCount() { return followerCount; }
    public void setFollowerCount(int followerCount) { this.followerCount = followerCount; }
    public int getFollowingCount() { return followingCount; }
    public void setFollowingCount(int followingCount) { this.followingCount = followingCount; }
    public int getMediaCount() { return mediaCount; }
    public void setMediaCount(int mediaCount) { this.mediaCount = mediaCount; }
}
