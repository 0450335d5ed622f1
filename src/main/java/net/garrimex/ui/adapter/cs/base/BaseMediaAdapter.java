/*
 * Shared binding for image and video rows. convert records which message each holder currently
 * shows, then branches on status: statuses 4 and 2 reset the loading view, 3 shows a retry button,
 * and any other status loads the image. When the message is neither an image nor has a video
 * thumbnail, the thumbnail is prepared on a cached thread pool first. The holder-to-message map
 * lets the UI-thread callback drop that result if the holder has since been bound to another
 * message.
 */
package net.garrimex.ui.adapter.cs.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.core.util.concurrent.ApiExecutorFactory;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.GarriMexLog;
import net.garrimex.utils.ResResolver;

public abstract class BaseMediaAdapter extends BaseMsgAdapter {
    /**
     * Runs thumbnail preparation off the UI thread; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();
    /**
     * Weak keys let holders that are no longer referenced drop out of the map. It is written in
     * convert and read in the runnable posted to the UI thread.
     */
    private final Map<ViewHolder, Message> mBoundMessages = new WeakHashMap<>();

    public BaseMediaAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        this.mBoundMessages.put(holder, message);
        if (message instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage)message;
            this.setupContainerWithActionAndQuotation(holder, message);
            // Retry is hidden first so a recycled holder does not keep it from an earlier failed
            // message.
            holder.setVisible(this.getViewId("garrimex_iv_msg_retry"), false);
            GarriMexLoadingImageView imageView = (GarriMexLoadingImageView)holder.getView(ResResolver.getViewId("garrimex_iv_holder"));
            int msgStatus = fileMessage.getMsgStatus();
            if (msgStatus != 4 && msgStatus != 2) {
                if (msgStatus == 3) {
                    imageView.updateLoadingStatus(false);
                    holder.setVisible(this.getViewId("garrimex_iv_msg_retry"), true);
                    // The retry listener is built with the position from this bind.
                    holder.setOnClickListener(this.getViewId("garrimex_iv_msg_retry"), this.getFileRetryListener(position, message));
                } else if (fileMessage.isImageMessage() || fileMessage.getVideoThumbnail() != null) {
                    this.loadUpImageView(holder, fileMessage);
                } else if (this.mExecutorService != null) {
                    // Video thumbnails are prepared off the UI thread, then loaded on it
                    this.mExecutorService.execute(new Runnable() {
                        public void run() {
                            fileMessage.prepareVideoThumbnail();
                            // If the context is a finishing Activity, only a log line is written
                            // and nothing is posted to the UI thread.
                            if (BaseMediaAdapter.this.mContext instanceof Activity && ((Activity)BaseMediaAdapter.this.mContext).isFinishing()) {
                                GarriMexLog.e("You cannot start a load for a destroyed activity, interrupt current invoke.");
                            } else {
                                ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Reference comparison: the image loads only if this
                                        // holder still shows the same message object; otherwise a
                                        // later bind owns the view and the result is dropped.
                                        if (BaseMediaAdapter.this.mBoundMessages.get(holder) == fileMessage) {
                                            BaseMediaAdapter.this.loadUpImageView(holder, fileMessage);
                                        }
                                    }
                                });
                            }

                        }
                    });
                }
            } else {
                imageView.resetStatus();
            }
        }

    }
}
