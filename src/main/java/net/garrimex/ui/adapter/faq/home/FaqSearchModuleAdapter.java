/*
 * Binds the FAQ search module, module type 9, by finding the GarriMexFakeSearch view in its layout
 * and passing it to FaqHomeModuleBinder.onBindSearch. The binder does all further setup, and the
 * adapter keeps only the binder reference.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFakeSearch;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页 FAQ 搜索模块适配器。
 */
public class FaqSearchModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public FaqSearchModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // Without a binder, the row stays as inflated and no view lookup happens.
        if (moduleBinder == null) {
            return;
        }
        // The view under this id must be an GarriMexFakeSearch, or the cast throws.
        GarriMexFakeSearch fakeSearch = (GarriMexFakeSearch) holder.getView(ResResolver.getViewId("garrimex_fake_search_module"));
        moduleBinder.onBindSearch(fakeSearch);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_search");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // Null is checked before unboxing, so a null type yields false instead of a
        // NullPointerException.
        return moduleType != null && moduleType == 9;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
