/*
 * Binds the notification module, module type 6, by finding the outer container, icon and
 * ViewFlipper in the notification layout and passing them to
 * FaqHomeModuleBinder.onBindNotification. It mirrors the announcement adapter view for view,
 * differing only in ids, layout and binder method.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页 notification 模块适配器。
 */
public class NotificationModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public NotificationModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // With no binder, there is no binding, and the row keeps its inflated state.
        if (moduleBinder == null) {
            return;
        }
        ViewGroup outerContainer = (ViewGroup) holder.getView(ResResolver.getViewId("garrimex_notification_outer"));
        ImageView ivNotification = (ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_notification"));
        ViewFlipper vfNotification = (ViewFlipper) holder.getView(ResResolver.getViewId("garrimex_vf_notification"));
        moduleBinder.onBindNotification(outerContainer, ivNotification, vfNotification);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_notification");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // Null is tested first because the comparison unboxes the Integer. For example, 6 matches
        // and 2 does not.
        return moduleType != null && moduleType == 6;
    }

    /**
     * Nothing needs refreshing, since the only state held is the binder reference.
     */
    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
