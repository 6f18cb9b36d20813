package com.melvibex.asdk.database.models;

/** A user who took back a like or comment on one of the account's medias. */
public class MediaDeletedUserModel {
    private Long userId;
    private String userName;
    private String fullName;
    private String profilePictureUrl;
    private Boolean isPrivate;
    private Boolean isVerified;
    private String mediaId;

    public MediaDeletedUserModel() {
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
    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
}
