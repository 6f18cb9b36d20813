/*
 * One notification row as ReaportsDatabase.notifications() reads it; ReaportsDatabase.event writes
 * one for each change whose kind isn't CLOSED.
 */
package com.melvibex.asdk.database.models;

import com.melvibex.asdk.enums.NotificationTypes;

/** A stored notification of one kind about one user. */
public class NotificationModel {
    private int id;
    /**
     * Parsed with NotificationTypes.valueOf, so a stored type that isn't a constant name throws
     * IllegalArgumentException while reading.
     */
    private NotificationTypes type;
    private long userId;
    /**
     * Milliseconds from System.currentTimeMillis at the time event wrote the row.
     */
    private long createdAt;

    public NotificationModel() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public NotificationTypes getType() { return type; }
    public void setType(NotificationTypes type) { this.type = type; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public long getCreatedAt() { return createdAt; }
    public void setCreatedAt(long createdAt) { this.createdAt = createdAt; }
}
