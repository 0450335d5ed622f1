/*
 * Draws TYPE_TEXT messages in an unstroked bubble chosen by sender, with the theme text colour and
 * a long press that copies the text.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/** A text reply in its sender's bubble. */
public class ReplyTextAdapter extends BaseMsgAdapter {
    public ReplyTextAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // Called first so the bubble corners use the current layout direction.
        super.convert(holder, message, position);
        setupContainerWithActionAndQuotation(holder, message);
        TextView tvContent = holder.getView(getViewId("garrimex_tv_reply_content"));
        // Only SENDER_USER gets the user bubble; the agent and any unknown sender code get the
        // agent one.
        tvContent.setBackground(message.isUserMessage()
                ? getUserBackgroundDrawable(isCurrentRtl, false)
                : getAdminBackgroundDrawable(isCurrentRtl, false));
        Styles.reRenderTextView(tvContent, message.getContent(), Styles.getColor(GarriMexTheme.ColorPalette.textColor), true, 14);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_reply_text");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        // Matches any message with the text type, whatever its class.
        return message.getMsgType() == Message.TYPE_TEXT;
    }
}
