/*
 * Pairs one viewer's metadata with the id of the story they viewed, so one list can hold viewers
 * of several stories.
 */
package com.melvibex.asdk.database.models;

/** A viewer of one story, with the viewer's metadata. */
public class StoryViewerWithMetadataModel {
    /**
     * Id of the story this viewer saw.
     */
    private String storyId;
    private InstaUserMetadataModel userMetadataModel;

    public StoryViewerWithMetadataModel() {
    }

    public String getStoryId() { return storyId; }
    public void setStoryId(String storyId) { this.storyId = storyId; }
    public InstaUserMetadataModel getUserMetadataModel() { return userMetadataModel; }
    public void setUserMetadataModel(InstaUserMetadataModel userMetadataModel) { this.userMetadataModel = userMetadataModel; }
}
