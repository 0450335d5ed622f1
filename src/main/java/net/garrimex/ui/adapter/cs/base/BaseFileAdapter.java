/*
 * Shared binding for file-attachment rows. After the base binding, convert styles the container by
 * quotation or sender, then draws the file name, size, file icon and download icon. Tapping the
 * container opens PreviewActivity with the message content and file name, but only once the
 * message is done; tapping the download icon hands the content to the browser through AppInfoUtil.
 * Messages that are not a FileMessage get only the base binding.
 */
package net.garrimex.ui.adapter.cs.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.rpa.msg.base.FileMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public abstract class BaseFileAdapter extends BaseMsgAdapter {
    public BaseFileAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    public void convert(ViewHolder holder, Message message, int position) {
        super.convert(holder, message, position);
        if (message instanceof FileMessage) {
            FileMessage msg = (FileMessage)message;
            this.setupContainerWithActionAndQuotation(holder, message);
            this.setupAttachmentContainer(holder, msg);
            this.renderAttachment(holder, msg);
        }

    }

    private void setupAttachmentContainer(ViewHolder holder, final FileMessage message) {
        RelativeLayout relativeLayout = (RelativeLayout)holder.getView(ResResolver.getViewId("garrimex_rl_file_container"));
        // Quotation takes priority over sender. A message that is not quoted and is neither an
        // agent nor a user message keeps whatever background the recycled view had.
        if (this.isCarriedQuotedMessage(message)) {
            relativeLayout.setBackgroundColor(Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.2F));
        } else if (message.isAgentMessage()) {
            relativeLayout.setBackground(this.getAdminBackgroundDrawable(this.isCurrentRtl, false));
        } else if (message.isUserMessage()) {
            relativeLayout.setBackground(this.getUserBackgroundDrawable(this.isCurrentRtl, false));
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Preview opens only when the status is STATUS_DONE. Taps in any other status are ignored.
                if (message.getMsgStatus() == Message.STATUS_DONE) {
                    // The message content is the source passed both here and to the browser in
                    // renderAttachment.
                    PreviewInfo info = PreviewInfo.get(message.getContent(), message.getFileName());
                    PreviewActivity.startAct(BaseFileAdapter.this.mFragment, info);
                }

            }
        });
    }

    private void renderAttachment(ViewHolder holder, final FileMessage message) {
        TextView tvFileName = (TextView)holder.getView(this.getViewId("garrimex_tv_file_name"));
        // Computed on each bind because the result depends on quotation and on portrait
        // visibility.
        tvFileName.setMaxWidth(this.getRightfulMaxWidthForFileName(message));
        Styles.reRenderTextView(tvFileName, message.getFileName(), Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.8D), true, 14);
        TextView tvFileSize = (TextView)holder.getView(this.getViewId("garrimex_tv_file_size"));
        Styles.reRenderTextView(tvFileSize, message.getFileSize(), Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.8D), true, 14);
        ImageView ivFile = (ImageView)holder.getView(this.getViewId("garrimex_iv_file"));
        this.renderImageViewWithFixedWidthAndHeight(ivFile, "garrimex_svg_ic_file", 36, 45);
        ImageView ivDownload = (ImageView)holder.getView(this.getViewId("garrimex_iv_download"));
        this.renderImageViewWithFixedWidthAndHeight(ivDownload, "garrimex_svg_ic_download", 23, 20);
        ivDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppInfoUtil.openWithBrowser(BaseFileAdapter.this.mContext, message.getContent());
            }
        });
    }

    public int getRightfulMaxWidthForFileName(Message message) {
        // Subtracts fixed margins and the two icon widths from the screen width; the 36 and 23
        // terms match the file and download icon widths in renderAttachment and scale the same
        // way. Example, assuming dip2px multiplies by a density of 3, with a 1080px screen and
        // font scale 1.0: 1080 - 30 - 60 - 108 - 60 - 69 - 180 = 573px.
        int basicUsed = Styles.getScreenWidth(this.mContext) - this.dip2px(this.mContext, 10.0D) - this.dip2px(this.mContext, 20.0D) - this.dip2px(this.mContext, this.getScaledSize(36.0F)) - this.dip2px(this.mContext, 20.0D) - this.dip2px(this.mContext, this.getScaledSize(23.0F)) - this.dip2px(this.mContext, 60.0D);
        // A visible portrait takes another 40 + 10 dp, so the same example gives 573 - 150 =
        // 423px. A quoted message then loses a further 20dp.
        int maxWidth = this.isPortraitVisible() ? basicUsed - this.dip2px(this.mContext, 40.0D) - this.dip2px(this.mContext, 10.0D) : basicUsed;
        if (this.isCarriedQuotedMessage(message)) {
            maxWidth -= Styles.dpToPx(this.mContext, 20.0F);
        }

        return maxWidth;
    }

    public float getScaledSize(float originalSize) {
        // Font scale is capped at 1.3, so at a scale of 2.0 a 36dp icon becomes 46.8dp instead of
        // 72dp.
        return originalSize * Math.min(1.3F, GarriMexTheme.ColorPalette.fontScale);
    }

    /**
     * Replaces the drawable and resizes the view to the scaled size. The view must already have
     * layout params, since they are changed in place.
     */
    public void renderImageViewWithFixedWidthAndHeight(ImageView imageView, String resName, int width, int height) {
        imageView.setImageDrawable(Styles.getClickableDrawable(this.mContext, resName, Styles.getColor(GarriMexTheme.ColorPalette.iconColor), false));
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = this.dip2px(this.mContext, this.getScaledSize(width));
        layoutParams.height = this.dip2px(this.mContext, this.getScaledSize(height));
        imageView.setLayoutParams(layoutParams);
    }
}
