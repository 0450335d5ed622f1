/*
 * Routes each row to a delegate. getItemViewType picks the index of the first delegate whose
 * isForViewType accepts the item, onCreateViewHolder inflates that delegate's layout, and
 * onBindViewHolder lets that delegate bind the row. Delegates must be added before rows are shown.
 * setData swaps the list and informs the delegates before the refresh.
 */
package net.garrimex.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** RecyclerView adapter whose rows are drawn by the first delegate that takes the item. */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected final Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so later edits to that list show up on the next
     * refresh.
     */
    protected List<T> mDatas = new ArrayList<>();
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public MultiItemTypeAdapter(Context context) {
        this.mContext = context;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setData(List<T> data) {
        // A null list becomes an empty list, so getItemCount gives 0.
        mDatas = data != null ? data : new ArrayList<>();
        for (ItemViewDelegate<T> delegate : delegates) {
            delegate.onDataSourceUpdated(mDatas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                // The index is the view type. If delegates A and then B both accept an item, A's
                // index 0 wins, so registration order decides.
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for item at position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getItemViewLayoutId(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        delegates.get(getItemViewType(position)).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
