package com.melvibex.asdk.database.models;

/** A stored stalker candidate and whether the account has seen it. */
public class StalkerCandidateEntityModel {
    private long userId;
    private boolean isSeen;

    public StalkerCandidateEntityModel() {
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public boolean isSeen() { return isSeen; }
    public void setSeen(boolean isSeen) { this.isSeen = isSeen; }
}
