/*
 * Binds the announcement module, module type 2, in a list whose items are Integer module types.
 * When an item of that type is dispatched, convert finds the outer container, icon and ViewFlipper
 * in the inflated layout and hands them to the shared FaqHomeModuleBinder, which fills them. The
 * adapter holds nothing but that binder reference.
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
 * GarriMex 首页 announcement 模块适配器。
 */
public class AnnouncementModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public AnnouncementModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // With no binder, the row keeps whatever state it was inflated or recycled with.
        if (moduleBinder == null) {
            return;
        }
        ViewGroup outerContainer = (ViewGroup) holder.getView(ResResolver.getViewId("garrimex_announcement_outer"));
        ImageView ivAnnouncement = (ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_announcement"));
        ViewFlipper vfAnnouncement = (ViewFlipper) holder.getView(ResResolver.getViewId("garrimex_vf_announcement"));
        moduleBinder.onBindAnnouncement(outerContainer, ivAnnouncement, vfAnnouncement);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_announcement");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // The null check must come first because comparing an Integer with 2 unboxes it. For
        // example, null yields false and 2 yields true.
        return moduleType != null && moduleType == 2;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
