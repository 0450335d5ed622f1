/*
 * Binds the in-task-center entry module, module type 4, by fetching the
 * GarriMexFaqInTaskCenterModule view from its layout and passing it to
 * FaqHomeModuleBinder.onBindOngoingTask. It implements the delegate directly rather than extending
 * BaseOngoingModuleAdapter, so it uses its own layout and view id.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqInTaskCenterModule;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页进行中任务入口模块适配器。
 */
public class OngoingTaskEntryModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTaskEntryModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        // Binding is skipped entirely when the adapter was constructed with a null binder.
        if (moduleBinder == null) {
            return;
        }
        // The view under this id must be an GarriMexFaqInTaskCenterModule, or the cast throws.
        GarriMexFaqInTaskCenterModule inTaskCenterModule = (GarriMexFaqInTaskCenterModule) holder.getView(ResResolver.getViewId("garrimex_in_task_center_module"));
        moduleBinder.onBindOngoingTask(inTaskCenterModule);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_task_center");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // This is a null-safe unboxed comparison: 4 matches, while 3 belongs to the ticket entry
        // module.
        return moduleType != null && moduleType == 4;
    }

    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
