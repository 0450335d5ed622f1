package net.garrimex.data.model.rpa.msg;

import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;

/** A message from the bot, shown on the agent side, possibly with a task tip. */
public class BotMessage extends Message {
    private final TaskTip taskTip;

    public BotMessage(int msgType, String content, TaskTip taskTip) {
        super(msgType, content, SENDER_AGENT);
        this.taskTip = taskTip;
    }

    public TaskTip getTaskTip() {
        return taskTip;
    }
}
