/*
 * Binds the in-ticket entry module, module type 3. convert fetches the GarriMexFaqInTicketModule
 * view from its own layout and passes it to FaqHomeModuleBinder.onBindOngoingTicket, which does
 * all the content work. Like the task entry adapter, it does not extend BaseOngoingModuleAdapter.
 */
package net.garrimex.ui.adapter.faq.home;

import java.util.List;

import net.garrimex.core.ui.adapter.ItemViewDelegate;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.ui.widget.GarriMexFaqInTicketModule;
import net.garrimex.utils.ResResolver;

/**
 * GarriMex 首页进行中工单入口模块适配器。
 */
public class OngoingTicketEntryModuleAdapter implements ItemViewDelegate<Integer> {

    private final FaqHomeModuleBinder moduleBinder;

    public OngoingTicketEntryModuleAdapter(FaqHomeModuleBinder moduleBinder) {
        this.moduleBinder = moduleBinder;
    }

    @Override
    public void convert(ViewHolder holder, Integer moduleType, int position) {
        if (moduleBinder == null) {
            // A null binder leaves the row unbound.
            return;
        }
        // The view under this id must be an GarriMexFaqInTicketModule, or the cast throws.
        GarriMexFaqInTicketModule ticketModule = (GarriMexFaqInTicketModule) holder.getView(ResResolver.getViewId("garrimex_in_ticket_module"));
        moduleBinder.onBindOngoingTicket(ticketModule);
    }

    @Override
    public int getItemViewLayoutId() {
        return ResResolver.getLayoutId("garrimex_ada_faq_home_module_in_ticket");
    }

    @Override
    public boolean isForViewType(Integer moduleType, int position) {
        // The null check precedes unboxing. For example, 3 matches and 4 does not.
        return moduleType != null && moduleType == 3;
    }

    /**
     * No state derived from the list is held, so an update needs no action.
     */
    @Override
    public void onDataSourceUpdated(List<Integer> updatedData) {
        // no-op
    }
}
