package com.melvibex.asdk.database.models;

/** The home dashboard's counts. */
public class UserDashboardDetailView {
    /**
     * getDashboardStats counts the engaged users flagged as followers.
     */
    private int followerCount;
    /**
     * The engaged users flagged as followed by the account.
     */
    private int followingCount;
    /**
     * Number of medias stored by the media batch.
     */
    private int totalMediaCount;
    /**
     * Sum of likeCount over the stored medias; for example, two medias with 10 and 5 likes give
     * 15.
     */
    private int totalLikeCount;
    /**
     * Sum of commentCount over the stored medias.
     */
    private int totalCommentCount;
    /**
     * Users the account follows who do not follow it back.
     */
    private int followingNotFollowCount;
    /**
     * New-follower events whose user still has an engaged row; an event without one is not
     * counted.
     */
    private int newFollowerCount;
    /**
     * Lost-follower events, counted the same way as new ones.
     */
    private int lostFollowerCount;
    /**
     * Events of kind BLOKCED_FOLLOWERS, written when a lost follower is still found without a
     * cookie.
     */
    private int blockFollowerCount;
    /**
     * Events of kind ReaportsDatabase.CLOSED, written when a lost follower is found neither with
     * nor without a cookie.
     */
    private int closedAccountsCount;
    /**
     * Followers the account does not follow back.
     */
    private int followerNotFollow;

    public UserDashboardDetailView() {
    }

    public int getFollowerCount() { return followerCount; }
    public void setFollowerCount(int followerCount) { this.followerCount = followerCount; }
    public int getFollowingCount() { return followingCount; }
    public void setFollowingCount(int followingCount) { this.followingCount = followingCount; }
    public int getTotalMediaCount() { return totalMediaCount; }
    public void setTotalMediaCount(int totalMediaCount) { this.totalMediaCount = totalMediaCount; }
    public int getTotalLikeCount() { return totalLikeCount; }
    public void setTotalLikeCount(int totalLikeCount) { this.totalLikeCount = totalLikeCount; }
    public int getTotalCommentCount() { return totalCommentCount; }
    public void setTotalCommentCount(int totalCommentCount) { this.totalCommentCount = totalCommentCount; }
    public int getFollowingNotFollowCount() { return followingNotFollowCount; }
    public void setFollowingNotFollowCount(int followingNotFollowCount) { this.followingNotFollowCount = followingNotFollowCount; }
    public int getNewFollowerCount() { return newFollowerCount; }
    public void setNewFollowerCount(int newFollowerCount) { this.newFollowerCount = newFollowerCount; }
    public int getLostFollowerCount() { return lostFollowerCount; }
    public void setLostFollowerCount(int lostFollowerCount) { this.lostFollowerCount = lostFollowerCount; }
    public int getBlockFollowerCount() { return blockFollowerCount; }
    public void setBlockFollowerCount(int blockFollowerCount) { this.blockFollowerCount = blockFollowerCount; }
    public int getClosedAccountsCount() { return closedAccountsCount; }
    public void setClosedAccountsCount(int closedAccountsCount) { this.closedAccountsCount = closedAccountsCount; }
    public int getFollowerNotFollow() { return followerNotFollow; }
    public void setFollowerNotFollow(int followerNotFollow) { this.followerNotFollow = followerNotFollow; }
}
