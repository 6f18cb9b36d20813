package com.melvibex.asdk.database.models;

/** A user who took back a like or comment on one of the account's medias. */
public class MediaDeletedUserModel extends InstaUserMetadataModel {
    private String mediaId;

    public MediaDeletedUserModel() {
    }

    public String getMediaId() { return mediaId; }
    public void setMediaId(String mediaId) { this.mediaId = mediaId; }
}
