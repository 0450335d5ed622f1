/*
 * Lists task reply messages by registering five item delegates with MultiItemTypeAdapter: text,
 * image, video, file and evaluation. Each delegate is built from the same context and Fragment.
 * References to the image, video and file delegates are kept so that one event wrapper can be
 * handed to them later.
 */
package net.garrimex.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import net.garrimex.core.ui.adapter.MultiItemTypeAdapter;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.task.ReplyEvaluationAdapter;
import net.garrimex.ui.adapter.task.ReplyFileAdapter;
import net.garrimex.ui.adapter.task.ReplyImageAdapter;
import net.garrimex.ui.adapter.task.ReplyTextAdapter;
import net.garrimex.ui.adapter.task.ReplyVideoAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;

public class TaskReplyListAdapter extends MultiItemTypeAdapter<Message> {

    /**
     * Kept as a field, unlike the text and evaluation delegates, so that setOnAdapterEventWrapper
     * can reach it.
     */
    private final ReplyImageAdapter replyImageAdapter;

    private final ReplyVideoAdapter replyVideoAdapter;

    private final ReplyFileAdapter replyFileAdapter;

    public TaskReplyListAdapter(Context context, Fragment childFragmentManager) {
        super(context);
        addItemViewDelegate(new ReplyTextAdapter(context, childFragmentManager));
        replyImageAdapter = new ReplyImageAdapter(context, childFragmentManager);
        addItemViewDelegate(replyImageAdapter);
        replyVideoAdapter = new ReplyVideoAdapter(context, childFragmentManager);
        addItemViewDelegate(replyVideoAdapter);
        replyFileAdapter = new ReplyFileAdapter(context, childFragmentManager);
        addItemViewDelegate(replyFileAdapter);
        addItemViewDelegate(new ReplyEvaluationAdapter(context, childFragmentManager));
    }

    /**
     * Passes the same wrapper to the image, video and file delegates only; the text and evaluation
     * delegates are not held by this class and never receive it.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper onAdapterEventWrapper) {
        if (replyImageAdapter != null) {
            replyImageAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
        if (replyVideoAdapter != null) {
            replyVideoAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
        if (replyFileAdapter != null) {
            replyFileAdapter.setOnAdapterEventWrapper(onAdapterEventWrapper);
        }
    }
}
