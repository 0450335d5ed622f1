package net.garrimex.core.ui.adapter;

import java.util.List;

/** One row kind of a MultiItemTypeAdapter: its layout, which items it takes, how it binds them. */
public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);

    default void onDataSourceUpdated(List<T> updatedData) {
    }
}
