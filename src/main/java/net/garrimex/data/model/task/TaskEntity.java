/*
 * Mutable holder for one task or ticket in a list, filled through its setters; every field keeps
 * its Java default (null, 0 or false) until it is set.
 */
package net.garrimex.data.model.task;

/** A task or ticket row of the task lists. */
public class TaskEntity {
    private String taskCode;
    private String ticketId;
    private String title;
    private String playerContent;
    private String status;
    private String currentStatus;
    /**
     * Defaults to 0. If given as the mode to TaskStatusViewModeHelper.resolveListBadgeText, 0
     * shows status, 1 shows currentStatus when it is non-empty and status otherwise, and 2 shows
     * no badge.
     */
    private int statusListViewMode;
    /**
     * Stored as given; no unit or conversion is applied here.
     */
    private long createTime;
    /**
     * False by default, so a task counts as read until setUnRead(true) is called.
     */
    private boolean unRead;

    public String getTaskCode() {
        return taskCode;
    }

    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayerContent() {
        return playerContent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getStatusListViewMode() {
        return statusListViewMode;
    }

    public void setStatusListViewMode(int statusListViewMode) {
        this.statusListViewMode = statusListViewMode;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }
}
