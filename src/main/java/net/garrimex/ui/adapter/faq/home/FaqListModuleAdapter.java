/*
 * Binds the hot-topics FAQ list module, module type 7. convert gathers seven views from the item
 * layout: outer container, card, a companion fill view, title row, title icon, title text, and a
 * GarriMexFaqCardLayout for the entries. It passes them in that order to
 * FaqHomeModuleBinder.onBindHotTopics, which fills them. The view ids are the same ones the
 * section module looks up; only the layout and the binder method differ.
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
 * GarriMex 首页 FAQ 列表模块适配器。
 */
public class FaqListModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public FaqListModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // A null binder leaves the row unbound rather than throwing.
        if (moduleBinder == null) {
            return;
        }
        ViewGroup hotTopicsOuterContainer = (ViewGroup) holder.getView(ResResolver.getViewId("garrimex_faq_module_outer"));
        View hotTopicsCard = holder.getView(ResResolver.getViewId("garrimex_faq_module_card"));
        View hotTopicsCardSymmetric = holder.getView(ResResolver.getViewId("garrimex_faq_module_card_fill"));
        View hotTopicsTitleContainer = holder.getView(ResResolver.getViewId("garrimex_faq_module_title_row"));
        ImageView hotTopicsTitleIcon = (ImageView) holder.getView(ResResolver.getViewId("garrimex_iv_faq_module_title_icon"));
        TextView hotTopicsTitle = (TextView) holder.getView(ResResolver.getViewId("garrimex_tv_faq_module_title"));
        GarriMexFaqCardLayout hotTopicsCardList = (GarriMexFaqCardLayout) holder.getView(ResResolver.getViewId("garrimex_faq_module_content"));
        // The argument order must match the parameters of onBindHotTopics. Three of them are plain
        // View, so swapping those would still compile.
        moduleBinder.onBindHotTopics(
                hotTopicsOuterContainer,
                hotTopicsCard,
                hotTopicsCardSymmetric,
                hotTopicsTitleContainer,
                hotTopicsTitleIcon,
                hotTopicsTitle,
                hotTopicsCardList
        );
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_hot_topics");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // This comparison is null-safe. For example, 7 matches, while 8 (the section module) does
        // not.
        return moduleType != null && moduleType == 7;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
