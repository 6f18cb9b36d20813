/*
 * Carries one user's counts and follow flags with the account; ReaportsDatabase.engaged fills
 * every field from one row, counting that user's rows in likes, comments, viewer, tagged and
 * liked. It is Serializable, so it can travel inside EngagedUserWithMetadataModel through a
 * Bundle.
 */
package com.melvibex.asdk.database.models;

import java.io.Serializable;

/** What one user does with the account: likes, comments, story views, tags, follow state. */
public class EngagedUserModel implements Serializable {
    /**
     * A primitive long, so it can't be null; the profile screen's follow change stores 0 when its
     * id is null.
     */
    private long userId;
    private int likeCount;
    private int commentCount;
    private int storyViewCount;
    private int tagCount;
    /**
     * Counts this user's rows in the liked table, whereas likeCount counts the likes table.
     */
    private int youLikeCount;
    /**
     * True when the user's id is in the follower table; isFollowing checks the following table the
     * same way.
     */
    private boolean isFollower;
    private boolean isFollowing;

    public EngagedUserModel() {
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
    public int getStoryViewCount() { return storyViewCount; }
    public void setStoryViewCount(int storyViewCount) { this.storyViewCount = storyViewCount; }
    public int getTagCount() { return tagCount; }
    public void setTagCount(int tagCount) { this.tagCount = tagCount; }
    public int getYouLikeCount() { return youLikeCount; }
    public void setYouLikeCount(int youLikeCount) { this.youLikeCount = youLikeCount; }
    public boolean isFollower() { return isFollower; }
    public void setFollower(boolean isFollower) { this.isFollower = isFollower; }
    public boolean isFollowing() { return isFollowing; }
    public void setFollowing(boolean isFollowing) { this.isFollowing = isFollowing; }
}
