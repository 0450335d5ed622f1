/*
 * Shows an assignment-status chat message as one TextView holding the localized
 * "garrimex_switched_to_agent" string in the theme text color dimmed to 70% alpha. It claims only
 * messages whose type equals Message.TYPE_ASSIGN.
 */
package net.garrimex.ui.adapter.cs.other;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class AssignStatusAdapter extends BaseMsgAdapter {
    public AssignStatusAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        // The holder's convert view itself is cast, so the item layout's root must be a TextView.
        TextView assignTv = (TextView) holder.getConvertView();
        // Any exception from the string lookup or the restyling hides the row instead of
        // propagating. The alpha argument 1.0f * 0.7f evaluates to 0.7.
        try {
            Styles.reRenderTextView(assignTv, ResResolver.getString("garrimex_switched_to_agent"),
                    Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 1.0f * 0.7f),
                    true, 14);
        } catch (Exception e) {
            assignTv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        return message.getMsgType() == Message.TYPE_ASSIGN;
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_assign");
    }
}
