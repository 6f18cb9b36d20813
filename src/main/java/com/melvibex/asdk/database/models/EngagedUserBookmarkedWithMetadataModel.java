package com.melvibex.asdk.database.models;

/** A bookmarked (favourite) user's metadata with their engagement; either may be null. */
public class EngagedUserBookmarkedWithMetadataModel {
    private InstaUserMetadataModel userMetadataModel;
    private EngagedUserModel engagedUserModel;

    public EngagedUserBookmarkedWithMetadataModel() {
    }

    public EngagedUserBookmarkedWithMetadataModel(InstaUserMetadataModel userMetadataModel, EngagedUserModel engagedUserModel) {
        this.userMetadataModel = userMetadataModel;
        this.engagedUserModel = engagedUserModel;
    }

    public InstaUserMetadataModel getUserMetadataModel() { return userMetadataModel; }
    public void setUserMetadataModel(InstaUserMetadataModel userMetadataModel) { this.userMetadataModel = userMetadataModel; }
    public EngagedUserModel getEngagedUserModel() { return engagedUserModel; }
    public void setEngagedUserModel(EngagedUserModel engagedUserModel) { this.engagedUserModel = engagedUserModel; }
}
