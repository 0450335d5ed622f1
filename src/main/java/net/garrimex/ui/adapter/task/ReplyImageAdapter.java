/*
 * Claims image replies and shares the reply-media layout with ReplyVideoAdapter; BaseMediaAdapter
 * does the binding.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseMediaAdapter;
import net.garrimex.utils.ResResolver;

/** An image reply. */
public class ReplyImageAdapter extends BaseMediaAdapter {
    public ReplyImageAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_reply_media");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        // Requiring FileMessage means a plain Message with TYPE_IMAGE is not matched by this
        // adapter.
        return message instanceof FileMessage && message.getMsgType() == Message.TYPE_IMAGE;
    }
}
