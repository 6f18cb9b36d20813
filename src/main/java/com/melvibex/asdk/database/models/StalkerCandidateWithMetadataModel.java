/*
 * Joins one stored stalker candidate with that user's metadata and engagement, as
 * getStalkerCandidates builds it from the stalker table and the engaged users.
 */
package com.melvibex.asdk.database.models;

/** A stalker candidate with the user's metadata and engagement. */
public class StalkerCandidateWithMetadataModel {
    /**
     * Null when the candidate's user has no engaged row in the synced database.
     */
    private InstaUserMetadataModel userMetadataModel;
    /**
     * Comes from the same engaged row as userMetadataModel, so it is null in the same case.
     */
    private EngagedUserModel engagedUserModel;
    /**
     * Set for every candidate getStalkerCandidates reads; it carries the user id and the seen flag
     * from the stalker row.
     */
    private StalkerCandidateEntityModel stalkerCandidateEntityModel;

    public StalkerCandidateWithMetadataModel() {
    }

    public InstaUserMetadataModel getUserMetadataModel() { return userMetadataModel; }
    public void setUserMetadataModel(InstaUserMetadataModel userMetadataModel) { this.userMetadataModel = userMetadataModel; }
    public EngagedUserModel getEngagedUserModel() { return engagedUserModel; }
    public void setEngagedUserModel(EngagedUserModel engagedUserModel) { this.engagedUserModel = engagedUserModel; }
    public StalkerCandidateEntityModel getStalkerCandidateEntityModel() { return stalkerCandidateEntityModel; }
    public void setStalkerCandidateEntityModel(StalkerCandidateEntityModel stalkerCandidateEntityModel) { this.stalkerCandidateEntityModel = stalkerCandidateEntityModel; }
}
