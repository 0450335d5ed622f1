package net.garrimex.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.ui.adapter.faq.FaqCardLayoutAdapter;
import net.garrimex.utils.Styles;

public class FaqItemGapDecoration extends RecyclerView.ItemDecoration {

    public static final int GAP_DP = 8;

    private final boolean displayAsList;
    private final int gapPx;

    public FaqItemGapDecoration(boolean displayAsList, int gapPx) {
        this.displayAsList = displayAsList;
        this.gapPx = gapPx;
    }

    // Lists get a gap below every item but the last; grids split the gap evenly between columns and rows.
    public static void computeOffsets(
            Rect outRect,
            boolean isListLayout,
            int position,
            int itemCount,
            int spanCount,
            boolean isFooter,
            int contentCount,
            int gapPx
    ) {
        // All sides are reset first, so every early return leaves zero offsets. Out-of-range
        // positions and a non-positive gap get no spacing.
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = 0;
        outRect.bottom = 0;
        if (itemCount <= 0 || position < 0 || position >= itemCount || gapPx <= 0) {
            return;
        }
        if (isListLayout) {
            if (position < itemCount - 1) {
                outRect.bottom = gapPx;
            }
            return;
        }
        // Clamped so a zero or negative span count cannot cause division by zero.
        int safeSpanCount = Math.max(1, spanCount);
        // A footer spans the row and is only separated from content above it.
        if (isFooter) {
            if (contentCount > 0) {
                outRect.top = gapPx;
            }
            return;
        }
        if (contentCount <= 0 || position >= contentCount) {
            return;
        }
        int column = position % safeSpanCount;
        int row = position / safeSpanCount;
        int lastRow = (contentCount - 1) / safeSpanCount;

        // Integer splitting keeps the gap between neighbours exact. With span 3 and gap 8, the
        // (left, right) pairs are (0,6), (2,3) and (5,0): 6+2 = 8 and 3+5 = 8.
        outRect.left = column * gapPx / safeSpanCount;
        outRect.right = gapPx - ((column + 1) * gapPx / safeSpanCount);
        // Rows share the gap in halves. An odd gap loses a pixel, for example 9 gives 4 + 4.
        outRect.top = row == 0 ? 0 : gapPx / 2;
        outRect.bottom = row < lastRow ? gapPx / 2 : 0;
    }

    public static FaqItemGapDecoration create(Context context, boolean displayAsList) {
        return new FaqItemGapDecoration(displayAsList, Styles.dpToPx(context, GAP_DP));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed report NO_POSITION and get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.left = 0;
            outRect.top = 0;
            outRect.right = 0;
            outRect.bottom = 0;
            return;
        }

        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        boolean isCardLayout = adapter instanceof FaqCardLayoutAdapter;
        // A footer counts only when it is the last item. It is excluded from contentCount, so the
        // last content row gets no bottom gap.
        boolean hasFooter = isCardLayout
            && itemCount > 0
            && ((FaqCardLayoutAdapter) adapter).isFooterPosition(itemCount - 1);
        boolean isFooter = isCardLayout
            && ((FaqCardLayoutAdapter) adapter).isFooterPosition(position);
        int contentCount = hasFooter ? itemCount - 1 : itemCount;
        int spanCount = 1;
        // The span count is only read from a grid manager in card mode. Otherwise the layout is
        // treated as one column.
        if (!displayAsList && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }

        computeOffsets(outRect, displayAsList, position, itemCount, spanCount, isFooter, contentCount, gapPx);
    }
}
