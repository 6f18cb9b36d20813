/*
 * One story item as StatisticsRepository maps it from an API media item, holding the fields the
 * story screens show and sort by.
 */
package com.melvibex.asdk.database.models;

/** One of the account's stories with its viewer count. */
public class StoryModel {
    private String storyId;
    private long userId;
    /**
     * Copied from taken_at; 0 when the API leaves it out.
     */
    private long takenAt;
    /**
     * 1 for an image and 2 for a video, as in MediaItemModel; 0 when missing.
     */
    private int mediaType;
    /**
     * URL of the first image candidate; null when the item has none.
     */
    private String imageUrl;
    private String videoUrl;
    /**
     * 0 when the API gives no viewer_count; the most and least viewed story lists sort by this
     * value.
     */
    private int viewerCount;

    public StoryModel() {
    }

    public String getStoryId() { return storyId; }
    public void setStoryId(String storyId) { this.storyId = storyId; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getTakenAt() { return takenAt; }
    public void setTakenAt(long takenAt) { this.takenAt = takenAt; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public int getViewerCount() { return viewerCount; }
    public void setViewerCount(int viewerCount) { this.viewerCount = viewerCount; }
}
