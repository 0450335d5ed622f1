/*
 * Gives the chat and reply row delegates their shared behaviour. Each subclass's convert calls
 * this convert first, which refreshes isCurrentRtl, and then uses the agent and user bubble
 * builders, the long-press copy, the retry listener and the media loader defined here. The host
 * registers an OnAdapterEventWrapper through setOnAdapterEventWrapper; retry clicks reach it, and
 * do nothing while none is set.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.ui.widget.GarriMexLoadingImageView;
import net.garrimex.utils.ClipboardUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/** Shared part of the chat message rows: bubbles, layout direction, media loading, retry. */
public abstract class BaseMsgAdapter implements ItemViewDelegate<Message> {
    private static final int BUBBLE_RADIUS = 15;
    protected final Context mContext;
    protected final Fragment mFragment;
    /**
     * Set in the constructor and refreshed on every bind, so rows follow a layout-direction change
     * made after the adapter was built.
     */
    protected boolean isCurrentRtl;
    /** Whether rows leave room for the sender's portrait. */
    protected boolean portraitVisible;
    private OnAdapterEventWrapper onAdapterEventWrapper;

    public BaseMsgAdapter(Context context) {
        this(context, null);
    }

    public BaseMsgAdapter(Context context, Fragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
        this.isCurrentRtl = isRtl();
    }

    private boolean isRtl() {
        return mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void convert(ViewHolder holder, Message message, int position) {
        isCurrentRtl = isRtl();
    }

    public int getViewId(String name) {
        return ResResolver.getViewId(name);
    }

    /** Agent bubble: square corner at the top on the agent's side; stroked adds a thin outline. */
    public Drawable getAdminBackgroundDrawable(boolean rtl, boolean stroked) {
        int color = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.backgroundColor, GarriMexTheme.ColorPalette.backgroundAlpha);
        // With rtl false the top-left radius is 0 and the top-right is 15 dp, so the square corner
        // sits top-left; with rtl true the two swap.
        return bubble(color, rtl ? BUBBLE_RADIUS : 0, rtl ? 0 : BUBBLE_RADIUS, stroked);
    }

    /** User bubble: the mirror of the agent's, in the primary colour. */
    public Drawable getUserBackgroundDrawable(boolean rtl, boolean stroked) {
        int color = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.primary, 0.15);
        // The radii are the reverse of the agent's: rtl false gives top-left 15 dp and top-right
        // 0.
        return bubble(color, rtl ? 0 : BUBBLE_RADIUS, rtl ? BUBBLE_RADIUS : 0, stroked);
    }

    private Drawable bubble(int color, int topLeft, int topRight, boolean stroked) {
        // Only the two top corners vary; the other two are always BUBBLE_RADIUS dp. The cast
        // requires Styles.getDrawableWithCorner to return a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) Styles.getDrawableWithCorner(color,
                dip2px(mContext, topLeft), dip2px(mContext, topRight),
                dip2px(mContext, BUBBLE_RADIUS), dip2px(mContext, BUBBLE_RADIUS));
        if (stroked) {
            // GradientDrawable.setStroke takes pixels, so the outline is one physical pixel wide
            // at any density.
            drawable.setStroke(1, Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.1));
        }
        return drawable;
    }

    /** A long press on the row copies the message text. */
    public void setupContainerWithActionAndQuotation(ViewHolder holder, Message message) {
        // A new listener is set on each bind, so a recycled row copies its current message;
        // returning true consumes the long press.
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardUtil.copy(mContext, message.getContent());
                return true;
            }
        });
    }

    public boolean isCarriedQuotedMessage(Message message) {
        return message.getQuotedMessage() != null;
    }

    public boolean isPortraitVisible() {
        return portraitVisible;
    }

    /** Adding 0.5 rounds to the nearest pixel. */
    public int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 15 dp at density 2.75 gives 41.25 + 0.5 = 41.75, which truncates to 41.
        return (int) (dpValue * scale + 0.5f);
    }

    public View.OnClickListener getFileRetryListener(final int position, final Message message) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wrapper is read at click time, so one set after binding still gets the
                // retry, with the position and message captured at bind.
                if (onAdapterEventWrapper != null) {
                    onAdapterEventWrapper.onFileRetry(position, message);
                }
            }
        };
    }

    /** Shows the image, or the video's first frame, in the row's loading image view. */
    public void loadUpImageView(ViewHolder holder, FileMessage message) {
        GarriMexLoadingImageView imageView = holder.getView(ResResolver.getViewId("garrimex_iv_holder"));
        // A video row changes only when prepareVideoThumbnail has produced a bitmap; the loading
        // state is cleared either way.
        if (message.isImageMessage()) {
            Styles.loadIconOrHide(imageView, message.getContent());
        } else if (message.getVideoThumbnail() != null) {
            imageView.setImageBitmap(message.getVideoThumbnail());
        }
        imageView.updateLoadingStatus(false);
    }

    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        this.onAdapterEventWrapper = wrapper;
    }
}
