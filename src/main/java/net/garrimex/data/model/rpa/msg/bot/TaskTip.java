package net.garrimex.data.model.rpa.msg.bot;

/** Points a message at a task of the task centre. */
public final class TaskTip {
    private final String taskId;

    public TaskTip(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
