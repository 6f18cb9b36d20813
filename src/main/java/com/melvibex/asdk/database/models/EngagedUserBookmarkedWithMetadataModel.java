package com.melvibex.asdk.database.models;

/** A bookmarked (favourite) user's metadata with their engagement; either may be null. */
public class EngagedUserBookmarkedWithMetadataModel extends EngagedUserWithMetadataModel {
    public EngagedUserBookmarkedWithMetadataModel() {
    }

    public EngagedUserBookmarkedWithMetadataModel(InstaUserMetadataModel userMetadataModel, EngagedUserModel engagedUserModel) {
        super(userMetadataModel, engagedUserModel);
    }
}
