/*
 * Pairs a user's metadata and engagement; ReaportsDatabase.engaged builds one per known user
 * except the account, and EngagedUserBookmarkedWithMetadataModel adds only its type. Both parts
 * are plain references, null after the no-argument constructor.
 */
package com.melvibex.asdk.database.models;

import java.io.Serializable;

/** A user's metadata with their engagement. */
public class EngagedUserWithMetadataModel implements Serializable {
    private InstaUserMetadataModel userMetadataModel;
    private EngagedUserModel engagedUserModel;

    public EngagedUserWithMetadataModel() {
    }

    public EngagedUserWithMetadataModel(InstaUserMetadataModel userMetadataModel, EngagedUserModel engagedUserModel) {
        this.userMetadataModel = userMetadataModel;
        this.engagedUserModel = engagedUserModel;
    }

    public InstaUserMetadataModel getUserMetadataModel() { return userMetadataModel; }
    public void setUserMetadataModel(InstaUserMetadataModel userMetadataModel) { this.userMetadataModel = userMetadataModel; }
    public EngagedUserModel getEngagedUserModel() { return engagedUserModel; }
    public void setEngagedUserModel(EngagedUserModel engagedUserModel) { this.engagedUserModel = engagedUserModel; }
}
