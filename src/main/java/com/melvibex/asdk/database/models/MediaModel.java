/*
 * Holds one media row of the account: ReaportsDatabase.medias() fills it newest first and sets
 * userId from the database's account rather than from a column.
 */
package com.melvibex.asdk.database.models;

/** One of the account's posts with its counts. */
public class MediaModel {
    /**
     * The media table's text primary key, which rows of likes and comments refer to in their media
     * column.
     */
    private String mediaId;
    private long userId;
    private int mediaType;
    /**
     * Read from the media table's taken column, which also sets the newest-first order.
     */
    private long takenAt;
    private String imageUrl;
    private int likeCount;
    private int commentCount;
    /**
     * Counts as stored in the media row, not recounted from the likes and comments tables.
     */
    private int viewCount;

    public MediaModel() {
    }

    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public long getTakenAt() { return takenAt; }
    public void setTakenAt(long takenAt) { this.takenAt = takenAt; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getLikeCount() { return likeCount; }
    public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
    public int getCommentCount() { return commentCount; }
    public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
    public int getViewCount() { return viewCount; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
}
