/*
 * Holds one signed-in account as a plain bean whose fields start null or 0 until set;
 * IRepository.updateAppUser takes it and also accepts null. The cookie is a String of the kind
 * ReaportsSDK.init and refreshCookie take.
 */
package com.melvibex.asdk.database.models;

/** An account signed in to the app, with its session cookie. */
public class AppUserModel {
    /**
     * An int kept apart from the Long userId; the two are set independently.
     */
    private int uid;
    /**
     * Boxed, so an unset id reads null rather than 0.
     */
    private Long userId;
    private String userName;
    private String fullName;
    private String profilePictureUrl;
    private String cookie;

    public AppUserModel() {
    }

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getProfilePictureUrl() { return profilePictureUrl; }
    public void setProfilePictureUrl(String profilePictureUrl) { this.profilePictureUrl = profilePictureUrl; }
    public String getCookie() { return cookie; }
    public void setCookie(String cookie) { this.cookie = cookie; }
}
