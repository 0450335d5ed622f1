package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import net.garrimex.common.GarriMexTheme;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class GarriMexTaskCenterEntranceView extends RelativeLayout {

    private AppCompatImageView ivRight;
    private View unreadDot;

    public GarriMexTaskCenterEntranceView(Context context) {
        this(context, null);
    }

    public GarriMexTaskCenterEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated straight into this view. The view starts hidden until
     * updateNotificationStatus is called.
     */
    public GarriMexTaskCenterEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = View.inflate(context, ResResolver.getLayoutId("garrimex_layout_msg_view"), this);
        ivRight = view.findViewById(ResResolver.getViewId("garrimex_iv_right"));
        unreadDot = view.findViewById(ResResolver.getViewId("garrimex_v_unread_status"));
        unreadDot.setBackground(Styles.getDrawable(Color.parseColor("#FF4747"), 999));

        setVisibility(GONE);
    }

    /**
     * Adding 0.5 rounds non-negative results to the nearest pixel. For example, 1.5dp at density 3
     * gives 4.5 + 0.5 = 5.
     */
    public int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void updateNotificationStatus(boolean hasUnread, boolean isShowUrgentInCategory) {
        // The entrance shows only when the task center is enabled and something is unread.
        setVisibility(GarriMexTheme.TaskCenter.enabled && hasUnread ? VISIBLE: GONE);
        int colorInt = Styles.getColor(GarriMexTheme.ColorPalette.primary);
        // The icon is re-tinted on every call, so changes to the primary colour take effect.
        Styles.reRenderImageView(ivRight, "garrimex_svg_ic_task", colorInt, true);
        unreadDot.setVisibility(isShowUrgentInCategory ? VISIBLE : GONE);
    }
}
