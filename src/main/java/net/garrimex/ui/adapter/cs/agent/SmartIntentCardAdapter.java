/*
 * Renders a two-level intent menu card. The root level lists intents, and an intent with a
 * non-empty intent list of its own opens a sub-menu instead of being chosen. Menu state lives in
 * the SmartIntentCardMessage (showSubMenu, backToRootMenu, getCurrentIntentList), so convert
 * rebuilds the whole card from that state on each bind. Taps change that state and report through
 * OnIntentCardEventListener: onCardStateChanged when the level switches, so the host can rebind
 * that position, and onIntentSelected when an entry is picked. With no listener registered, level
 * switches still change the message state but nothing is reported.
 */
package net.garrimex.ui.adapter.cs.agent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.config.IntentEntity;
import net.garrimex.data.model.rpa.msg.SmartIntentCardMessage;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.ui.adapter.cs.BaseMsgAdapter;
import net.garrimex.ui.adapter.wrapper.OnAdapterEventWrapper;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class SmartIntentCardAdapter extends BaseMsgAdapter {
    /**
     * Single host listener, set through setOnIntentCardEventListener and null until then; every
     * call site checks it for null.
     */
    private SmartIntentCardAdapter.OnIntentCardEventListener mCardEventListener;

    public SmartIntentCardAdapter(Context context, Fragment fragment) {
        super(context, fragment);
    }

    /**
     * Builds one row for an intent. The arrow shows only on the root level for intents that have
     * children. A sub-menu row never shows it, even if its intent has children, and tapping it
     * selects the intent instead of opening a further level, which keeps the menu at two levels.
     */
    private View createIntentItemView(final IntentEntity intent, final boolean isSubMenu, final SmartIntentCardMessage cardMessage, final ViewHolder holder) {
        // Inflated with a null parent, so the layout_ attributes on the row's root are dropped and
        // addView later gives it the LinearLayout's default params.
        View intentView = LayoutInflater.from(this.mContext).inflate(ResResolver.getLayoutId("garrimex_ada_smart_intent"), null);
        TextView tvTitle = (TextView)intentView.findViewById(ResResolver.getViewId("garrimex_tv_title"));
        ImageView ivNext = (ImageView)intentView.findViewById(ResResolver.getViewId("garrimex_iv_next"));
        if (tvTitle != null) {
            Styles.reRenderTextView(tvTitle, intent.getIntentName(), Color.parseColor(GarriMexTheme.ColorPalette.highlightColor), true, 15);
        }

        final boolean hasNext = !ListUtil.isListEmpty(intent.getIntentList());
        if (ivNext != null) {
            if (isSubMenu || !hasNext) {
                ivNext.setVisibility(View.GONE);
            } else {
                ivNext.setVisibility(View.VISIBLE);
                Styles.reRenderImageView(ivNext, "garrimex_svg_ic_arrow_right", Color.parseColor(GarriMexTheme.ColorPalette.highlightColor), false);
            }
        }

        intentView.setBackground(Styles.getClickableDrawableForList());
        intentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // FastClickValidator.validate(0.5F) gates each tap; when it returns false the tap
                // does nothing at all.
                if (FastClickValidator.validate(0.5F)) {
                    if (hasNext && !isSubMenu) {
                        cardMessage.showSubMenu(intent);
                        if (SmartIntentCardAdapter.this.mCardEventListener != null) {
                            SmartIntentCardAdapter.this.mCardEventListener.onCardStateChanged(holder.getAdapterPosition(), cardMessage);
                        }
                    } else if (SmartIntentCardAdapter.this.mCardEventListener != null) {
                        SmartIntentCardAdapter.this.mCardEventListener.onIntentSelected(intent);
                    }

                }
            }
        });
        return intentView;
    }

    /**
     * Unlike the file and media adapters, this does not call super.convert. The card background is
     * set directly on the holder's root view. The variable named alpha holds a whole colour: the
     * background colour with backgroundAlpha applied. One corner radius is 0, and it is moved to
     * the other side when isCurrentRtl.
     */
    public void convert(final ViewHolder holder, Message message, int position) {
        if (message instanceof SmartIntentCardMessage) {
            final SmartIntentCardMessage cardMessage = (SmartIntentCardMessage)message;
            View convertView = holder.getConvertView();
            if (convertView != null) {
                int alpha = Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.backgroundColor, GarriMexTheme.ColorPalette.backgroundAlpha);
                Drawable drawable;
                if (this.isCurrentRtl) {
                    drawable = Styles.getDrawableWithCorner(alpha, 15, 0, 15, 15);
                } else {
                    drawable = Styles.getDrawableWithCorner(alpha, 0, 15, 15, 15);
                }

                convertView.setBackground(drawable);
            }

            RelativeLayout rlTitle = (RelativeLayout)holder.getView(ResResolver.getViewId("garrimex_rl_title"));
            final TextView tvTitle = (TextView)holder.getView(ResResolver.getViewId("garrimex_tv_title"));
            ImageView ivBack = (ImageView)holder.getView(ResResolver.getViewId("garrimex_iv_back"));
            View vDivider = holder.getView(ResResolver.getViewId("garrimex_v_divider"));
            LinearLayout llIntentList = (LinearLayout)holder.getView(ResResolver.getViewId("garrimex_ll_intent_list"));
            // Everything below depends on the intent list container; without it the card keeps
            // only its background.
            if (llIntentList != null) {
                if (vDivider != null) {
                    vDivider.setBackgroundColor(Styles.getColorWithAlpha(GarriMexTheme.ColorPalette.textColor, 0.1F));
                }

                // Read once per bind. Row listeners use this captured flag, so a level change only
                // shows on screen after the host rebinds the card in response to
                // onCardStateChanged.
                final boolean isShowingSubMenu = cardMessage.isShowingSubMenu();
                List<IntentEntity> intentList = cardMessage.getCurrentIntentList();
                // Listeners below read the holder's position when tapped, as rows inserted above
                // since this bind move the card.
                if (isShowingSubMenu) {
                    if (ivBack != null) {
                        ivBack.setVisibility(View.VISIBLE);
                        Styles.reRenderImageView(ivBack, "garrimex_svg_ic_back", Color.parseColor(GarriMexTheme.ColorPalette.textColor), true);
                    }

                    // In sub-menu mode the title is the open intent's name. If getCurrentSubIntent
                    // is null, the title keeps whatever text and visibility it had before.
                    if (tvTitle != null && cardMessage.getCurrentSubIntent() != null) {
                        tvTitle.setVisibility(View.VISIBLE);
                        Styles.reRenderTextView(tvTitle, cardMessage.getCurrentSubIntent().getIntentName(), Color.parseColor(GarriMexTheme.ColorPalette.textColor), true, 15);
                    }

                    if (rlTitle != null) {
                        // The whole title bar acts as the back control and returns the card to the
                        // root menu.
                        rlTitle.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                cardMessage.backToRootMenu();
                                if (SmartIntentCardAdapter.this.mCardEventListener != null) {
                                    SmartIntentCardAdapter.this.mCardEventListener.onCardStateChanged(holder.getAdapterPosition(), cardMessage);
                                }

                            }
                        });
                    }
                } else {
                    if (ivBack != null) {
                        ivBack.setVisibility(View.GONE);
                    }

                    if (tvTitle != null) {
                        tvTitle.setVisibility(View.VISIBLE);
                        Styles.reRenderTextView(tvTitle, ResResolver.getString("garrimex_select_option"), Color.parseColor(GarriMexTheme.ColorPalette.textColor), true, 15);
                    }

                    if (rlTitle != null) {
                        // Cleared on the root level so a recycled card does not keep a back action
                        // from a sub-menu bind.
                        rlTitle.setOnClickListener(null);
                    }
                }

                // Rows are rebuilt from scratch on every bind rather than reused. When the list is
                // empty, the card shows a title and no rows.
                llIntentList.removeAllViews();
                if (!ListUtil.isListEmpty(intentList)) {
                    Iterator<IntentEntity> intentIterator = intentList.iterator();

                    while(intentIterator.hasNext()) {
                        IntentEntity intent = intentIterator.next();
                        View intentItemView = this.createIntentItemView(intent, isShowingSubMenu, cardMessage, holder);
                        llIntentList.addView(intentItemView);
                    }
                }

            }
        }
    }

    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_msg_smart_intent_card");
    }

    public boolean isForViewType(Message message, int position) {
        return message.getMsgType() == Message.TYPE_SMART_INTENT;
    }

    /**
     * Only delegates to the base class.
     */
    public void setOnAdapterEventWrapper(OnAdapterEventWrapper wrapper) {
        super.setOnAdapterEventWrapper(wrapper);
    }

    public void setOnIntentCardEventListener(SmartIntentCardAdapter.OnIntentCardEventListener listener) {
        this.mCardEventListener = listener;
    }

    /**
     * Host callbacks. onIntentSelected receives the final choice, and onCardStateChanged is called
     * after the message's menu level has already been changed.
     */
    public interface OnIntentCardEventListener {
        void onIntentSelected(IntentEntity intent);

        void onCardStateChanged(int position, SmartIntentCardMessage cardMessage);
    }
}
