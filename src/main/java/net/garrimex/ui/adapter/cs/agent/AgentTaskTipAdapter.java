/*
 * Renders task-tip chat rows for agent or bot messages: isForViewType claims every message of type
 * TYPE_TASK_TIP, and convert pulls the TaskTip from the message and then either styles the tip
 * text and a details link or clears them. Tapping the link posts a PageHoppingEvent with code 1010
 * on the default EventBus, carrying the tip's task id under "task_code".
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.rpa.msg.AgentMessage;
import net.garrimex.data.model.rpa.msg.BotMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.msg.bot.TaskTip;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AgentTaskTipAdapter extends BaseMsgAdapter {
    public AgentTaskTipAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Only AgentMessage and BotMessage carry a task tip; any other message class, or a null
     * message, yields null.
     */
    private static TaskTip resolveTaskTip(Message message) {
        if (message instanceof AgentMessage) {
            return ((AgentMessage)message).getTaskTip();
        } else {
            return message instanceof BotMessage ? ((BotMessage)message).getTaskTip() : null;
        }
    }

    /**
     * The base binding runs first. Because holders are reused, the else branch resets the text and
     * the listener so a recycled row does not keep a previous tip's text or click target.
     */
    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        TaskTip taskTip = resolveTaskTip(message);
        // Without a task tip the tip text is cleared and the details link is left without a click
        // listener.
        if (taskTip != null) {
            LinearLayout garrimex_agent_faq_container = (LinearLayout)holder.getView(this.getViewId("garrimex_agent_faq_container"));
            garrimex_agent_faq_container.setBackground(this.getAdminBackgroundDrawable(this.isCurrentRtl, false));
            TextView garrimex_tv_task_tip = (TextView)holder.getView(this.getViewId("garrimex_tv_task_tip"));
            // The tip body comes from the message content, not from TaskTip, and is drawn in the
            // text colour at 80% alpha.
            Styles.reRenderTextView(garrimex_tv_task_tip, message.getContent(), Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.8D));
            TextView garrimex_tv_learn_more = (TextView)holder.getView(this.getViewId("garrimex_tv_learn_more"));
            Styles.reRenderTextView(garrimex_tv_learn_more, ResResolver.getString("garrimex_view_details"), Color.parseColor(GarriMexTheme.ColorPalette.highlightColor));
            // The listener captures this bind's taskTip, so each row posts the id of the tip it
            // was last bound with.
            garrimex_tv_learn_more.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("task_code", taskTip.getTaskId());
                    EventBus.getDefault().post(new PageHoppingEvent(1010, bundle));
                }
            });
        } else {
            TextView garrimex_tv_task_tip = (TextView)holder.getView(this.getViewId("garrimex_tv_task_tip"));
            garrimex_tv_task_tip.setText("");
            TextView garrimex_tv_learn_more = (TextView)holder.getView(this.getViewId("garrimex_tv_learn_more"));
            garrimex_tv_learn_more.setOnClickListener(null);
        }

    }

    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_agent_task_tip");
    }

    /**
     * Only the message type decides here, so a message of this type whose class carries no tip
     * still lands in this adapter and takes the clearing branch of convert.
     */
    public boolean isForViewType(Message message, int position) {
        return message.getMsgType() == Message.TYPE_TASK_TIP;
    }
}
