/*
 * Base for ongoing modules that all share one layout. A subclass names its module type through
 * getBindModuleType, which isForViewType compares against on each dispatch. Once convert has
 * confirmed a binder exists, the subclass receives the layout's GarriMexFaqOngoingModule view in
 * onBindModule. The binder field is protected so subclasses can reach it there.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqOngoingModule;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页进行中模块的通用适配器基类。
 */
public abstract class BaseOngoingModuleAdapter implements ItemViewDelegate<Integer> {

    protected final FaqHomeModuleBinder moduleBinder;

    public BaseOngoingModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    /**
     * This value is matched against every incoming module type, so two subclasses returning the
     * same value would both report a match.
     */
    public abstract int getBindModuleType();

    /**
     * Called only after convert has checked that moduleBinder is non-null.
     */
    public abstract void onBindModule(GarriMexFaqOngoingModule ongoingModule);

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        if (moduleBinder == null) {
            return;
        }
        GarriMexFaqOngoingModule ongoingModule = (GarriMexFaqOngoingModule) holder.getView(
                ResResolver.getViewId("garrimex_ongoing_module")
        );
        onBindModule(ongoingModule);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_ongoing");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // The null test prevents unboxing a null Integer. A null type never matches.
        return moduleType != null && moduleType == getBindModuleType();
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
