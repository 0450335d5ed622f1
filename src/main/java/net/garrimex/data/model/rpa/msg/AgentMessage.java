package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;

/** A message from an agent, possibly with a task tip. */
public class AgentMessage extends Message {
    private final TaskTip taskTip;

    public AgentMessage(int msgType, String content, TaskTip taskTip) {
        super(msgType, content, SENDER_AGENT);
        this.taskTip = taskTip;
    }

    public TaskTip getTaskTip() {
        return taskTip;
    }
}
