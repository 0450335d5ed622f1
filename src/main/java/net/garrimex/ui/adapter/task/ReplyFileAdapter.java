/*
 * Claims file replies for the reply-file layout; BaseFileAdapter does the row's binding.
 */
package net.garrimex.ui.adapter.task;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.base.BaseFileAdapter;
import net.garrimex.utils.ResResolver;

/** A file reply. */
public class ReplyFileAdapter extends BaseFileAdapter {
    public ReplyFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_reply_file");
    }

    @Override
    public boolean isForViewType(Message message, int position) {
        // Both checks are needed: the class check keeps a plain Message carrying TYPE_FILE out of
        // this row.
        return message instanceof FileMessage && message.getMsgType() == Message.TYPE_FILE;
    }
}
