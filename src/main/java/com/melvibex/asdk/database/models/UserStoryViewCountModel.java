package com.melvibex.asdk.database.models;

/** A user with the number of the account's stories they viewed. */
public class UserStoryViewCountModel {
    private Long userId;
    private String userName;
    private String fullName;
    private String profilePictureUrl;
    private Boolean isPrivate;
    private Boolean isVerified;
    private int viewCount;

    public UserStoryViewCountModel() {
    }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getProfilePictureUrl() { return profilePictureUrl; }
    public void setProfilePictureUrl(String profilePictureUrl) { this.profilePictureUrl = profilePictureUrl; }
    public Boolean isPrivate() { return isPrivate; }
    public void setPrivate(Boolean isPrivate) { this.isPrivate = isPrivate; }
    public Boolean isVerified() { return isVerified; }
    public void setVerified(Boolean isVerified) { this.isVerified = isVerified; }
    public int getViewCount() { return viewCount; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
}
