package net.garrimex.ui.adapter.wrapper;

import net.garrimex.data.model.rpa.msg.base.Message;

/** Row events the host handles: retrying a failed file or media message. */
public interface OnAdapterEventWrapper {
    void onFileRetry(int position, Message message);
}
