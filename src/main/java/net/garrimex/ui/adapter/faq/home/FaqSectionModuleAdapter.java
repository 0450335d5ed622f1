/*
 * Binds an FAQ section module, module type 8. convert collects the same seven views as the
 * hot-topics module, using the same ids but from its own section layout. It hands them to
 * FaqHomeModuleBinder.onBindFaqSection, which fills the container, cards, title and
 * GarriMexFaqCardLayout entries.
 */
package net.garrimex.ui.adapter.faq.home;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqCardLayout;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页 FAQ 分区模块适配器。
 */
public class FaqSectionModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public FaqSectionModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // With a null binder, nothing is bound and no view lookups happen.
        if (moduleBinder == null) {
            return;
        }
        // Each id is resolved by name at run time. The casts to ViewGroup, ImageView, TextView and
        // GarriMexFaqCardLayout throw ClassCastException if the view under that id is of another
        // type.
        ViewGroup outerContainer = (ViewGroup) holder.getView(ResResolver.getViewId("garrimex_faq_module_outer"));
        View sectionCard = holder.getView(ResResolver.getViewId("garrimex_faq_module_card"));
        View sectionCardSymmetric = holder.getView(ResResolver.getViewId("garrimex_faq_module_card_fill"));
        View titleContainer = holder.getView(ResResolver.getViewId("garrimex_faq_module_title_row"));
        ImageView ivTitleIcon = (ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_faq_module_title_icon"));
        TextView tvTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_faq_module_title"));
        GarriMexFaqCardLayout cardListView = (GarriMexFaqCardLayout) holder.getView(ResResolver.getViewId("garrimex_faq_module_content"));
        // Four of these arguments are plain View, so their order must be kept by hand to match
        // onBindFaqSection.
        moduleBinder.onBindFaqSection(
                outerContainer,
                sectionCard,
                sectionCardSymmetric,
                titleContainer,
                ivTitleIcon,
                tvTitle,
                cardListView
        );
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_section");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // This check is null-safe: 8 matches, while null or 7 (hot topics) returns false.
        return moduleType != null && moduleType == 8;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
