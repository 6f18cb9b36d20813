package com.melvibex.asdk.database.models;

/** A user with the number of the account's stories they viewed. */
public class UserStoryViewCountModel extends InstaUserMetadataModel {
    private int viewCount;

    public UserStoryViewCountModel() {
    }

    public int getViewCount() { return viewCount; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
}
