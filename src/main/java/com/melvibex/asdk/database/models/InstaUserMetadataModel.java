/*
 * Holds a user's stored profile fields; ReaportsDatabase's metadata() fills all six from the first
 * six columns of users, and MediaDeletedUserModel extends it with a media id. Being Serializable,
 * it reaches the profile screen as the "userMetadata" argument.
 */
package com.melvibex.asdk.database.models;

import java.io.Serializable;

/** An Instagram user's name, picture and flags as stored. */
public class InstaUserMetadataModel implements Serializable {
    private Long userId;
    private String userName;
    private String fullName;
    private String profilePictureUrl;
    /**
     * Boxed Boolean, so unset reads null; ReaportsDatabase saves is_private == true, so a null
     * from the API is stored and read back as false.
     */
    private Boolean isPrivate;
    private Boolean isVerified;

    public InstaUserMetadataModel() {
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
}
