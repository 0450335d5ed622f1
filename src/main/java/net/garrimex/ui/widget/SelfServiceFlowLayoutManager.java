package net.garrimex.ui.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.TextFormatter;

/**
 * LayoutManager for a self-service grid where items vary in
 * width and height (in column / row units). It plans every item
 * via {@link SelfServiceGridPlanner} (backfill or sequential) and then lays
 * the items out in content coordinates, measuring
 * and placing only the children that intersect the viewport.
 * <p>
 * Cell width is derived from the RecyclerView width and
 * {@code spanCount}; each item draws its width and height
 * from the adapter's {@link SpanSizeProvider}. Adjacent cells
 * are separated by {@code horizontalGapPx} / {@code verticalGapPx};
 * a row unit is at least {@code minRowUnitHeightPx} tall.
 * <p>
 * Scrolling is not supported.
 */
public class SelfServiceFlowLayoutManager extends RecyclerView.LayoutManager {

    /** Adapter hook: per-item width / height measured in grid units. */
    public interface SpanSizeProvider {
        /** Number of columns the item spans. */
        int getItemWidthUnits(int position);

        /** Number of rows the item spans, used for vertical stacking. */
        int getItemHeightUnits(int position);
    }

    private final int spanCount;
    private final int horizontalGapPx;
    private final int verticalGapPx;
    private final int minRowUnitHeightPx;
    private SelfServiceGridPlanner.FillMode fillMode = SelfServiceGridPlanner.FillMode.BACKFILL;

    /** Per-item rect in content coordinates. */
    private final SparseArray<Rect> itemRects = new SparseArray<>();
    private int contentHeight;
    private int verticalOffset;
    private int lastLayoutWidth;
    private int lastItemCount;
    private boolean lastIsRtl;

    /** Attached RecyclerView; cleared in {@link #onDetachedFromWindow(RecyclerView, RecyclerView.Recycler)}. */
    private RecyclerView recyclerView;

    public SelfServiceFlowLayoutManager(int spanCount, int horizontalGapPx, int verticalGapPx,
                                        int minRowUnitHeightPx) {
        // spanCount is at least 1, so the division in calculateItemRects is defined. Gaps and the
        // minimum row height are never negative.
        this.spanCount = Math.max(1, spanCount);
        this.horizontalGapPx = Math.max(0, horizontalGapPx);
        this.verticalGapPx = Math.max(0, verticalGapPx);
        this.minRowUnitHeightPx = Math.max(0, minRowUnitHeightPx);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Auto-measure is off because onMeasure below derives the height itself from the planned
     * rects.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        // With the reference cleared, isRtl reports LTR and no span provider is found. Any plan
        // made after detach treats every item as 1x1.
        onDetachedFromWindow(view);
        this.recyclerView = null;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    /** Sets how free space is used during planning (default {@link SelfServiceGridPlanner.FillMode#BACKFILL}). */
    public void setFillMode(SelfServiceGridPlanner.FillMode mode) {
        // Null means BACKFILL. Clearing the rects makes needRecalculate true on the next layout
        // pass.
        SelfServiceGridPlanner.FillMode newMode = mode == null
                ? SelfServiceGridPlanner.FillMode.BACKFILL : mode;
        if (fillMode == newMode) {
            return;
        }
        fillMode = newMode;
        itemRects.clear();
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    public SelfServiceGridPlanner.FillMode getFillMode() {
        return fillMode;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Vertical scrolling is disabled.
        return 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing to place: views are scrapped and offset and height reset, so a later non-empty
        // pass starts from the top.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            verticalOffset = 0;
            contentHeight = 0;
            return;
        }
        // Rects are reused unless width, item count or direction changed. onMeasure replans on
        // every measure with a non-zero width.
        if (needRecalculate()) {
            calculateItemRects(getWidth());
            lastLayoutWidth = getWidth();
            lastItemCount = getItemCount();
            lastIsRtl = isRtl();
            // Keeps the offset within [0, contentHeight - visible height], so shorter content
            // after replanning doesn't leave the viewport past the last item.
            int maxOffset = Math.max(0, contentHeight - getVerticalSpace());
            verticalOffset = Math.min(verticalOffset, maxOffset);
        }
        detachAndScrapAttachedViews(recycler);
        fill(recycler);
    }

    /**
     * Width follows the width spec; height is the planned content height,
     * capped by an AT_MOST spec and replaced by an EXACTLY spec.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state,
                          int widthSpec, int heightSpec) {
        int w = View.MeasureSpec.getSize(widthSpec);
        // A zero width gives no cell size to plan with, so measurement is left to the default.
        if (w <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        if (getItemCount() == 0) {
            setMeasuredDimension(w, 0);
            return;
        }
        // Planned from the spec width rather than getWidth(), which may not reflect this measure
        // yet.
        calculateItemRects(w);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int height;
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == View.MeasureSpec.AT_MOST) {
            // AT_MOST caps the height. Items wholly below the cap get no view, because fill binds
            // only rects that intersect the viewport.
            height = Math.min(contentHeight, heightSize);
        } else {
            height = contentHeight;
        }
        setMeasuredDimension(w, height);
    }

    /** Full content height from the planned rects, including vertical padding. */
    public int getContentHeight() {
        return contentHeight;
    }

    private void calculateItemRects(int width) {
        itemRects.clear();
        int usable = width - getPaddingLeft() - getPaddingRight();
        // Example: usable 360, spanCount 4, gap 8 gives (360 - 3*8) / 4 = 84. Cells are square
        // unless minRowUnitHeightPx is larger.
        int unitWidth = Math.max(1, (usable - (spanCount - 1) * horizontalGapPx) / spanCount);
        int unitHeight = Math.max(unitWidth, minRowUnitHeightPx);

        int maxBottom = getPaddingTop();
        final SpanSizeProvider provider = getSpanProvider();
        SelfServiceGridPlanner.PlanResult plan = SelfServiceGridPlanner.plan(getItemCount(), spanCount,
                new SelfServiceGridPlanner.SpanLookup() {
                    @Override
                    public int getWidthUnits(int position) {
                        return provider == null ? 1 : provider.getItemWidthUnits(position);
                    }
                    @Override
                    public int getHeightUnits(int position) {
                        return provider == null ? 1 : provider.getItemHeightUnits(position);
                    }
                }, fillMode);

        boolean rtl = isRtl();
        for (int i = 0; i < plan.placements.size(); i++) {
            SelfServiceGridPlanner.Placement p = plan.placements.get(i);
            int w = p.widthUnits;
            int h = p.heightUnits;
            int row = p.row;
            int col = p.col;
            int itemWidth = TextFormatter.measureSpan(w, 1, horizontalGapPx, w * unitWidth);
            int itemHeight = TextFormatter.measureSpan(h, 1, verticalGapPx, h * unitHeight);
            int left;
            // RTL mirrors columns, so column 0 sits at the right edge. Example: width 360, no
            // padding, col 1, unit 84, gap 8, itemWidth 84 gives left = 360 - 92 - 84 = 184.
            if (rtl) {
                left = width - getPaddingRight()
                        - col * (horizontalGapPx + unitWidth) - itemWidth;
            } else {
                left = getPaddingLeft() + col * (horizontalGapPx + unitWidth);
            }
            // Every row unit has the same height. Example: unit 84, gap 8, row 2 gives top =
            // paddingTop + 184.
            int top = getPaddingTop() + row * (verticalGapPx + unitHeight);
            Rect rect = new Rect(left, top, left + itemWidth, top + itemHeight);
            itemRects.put(i, rect);
            maxBottom = Math.max(maxBottom, rect.bottom);
        }
        // Top padding enters through maxBottom's starting value. Bottom padding is added here.
        contentHeight = maxBottom + getPaddingBottom();
    }

    private void fill(RecyclerView.Recycler recycler) {
        // The viewport is in content coordinates, shifted down by verticalOffset. layoutDecorated
        // below subtracts the offset to return to view coordinates.
        Rect viewport = new Rect(getPaddingLeft(), getPaddingTop() + verticalOffset,
                getWidth() - getPaddingRight(),
                getPaddingTop() + verticalOffset + getVerticalSpace());
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = itemRects.get(i);
            // Rect.intersects needs a non-empty overlap, so a viewport with zero height binds no
            // views at all.
            if (rect == null || !Rect.intersects(viewport, rect)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildExact(view, rect.width(), rect.height());
            layoutDecorated(view, rect.left, rect.top - verticalOffset,
                    rect.right, rect.bottom - verticalOffset);
        }
    }

    /**
     * Returns true if the planned rects are stale and
     * need to be recalculated on the next pass. Detects width changes,
     * item-count changes, and RTL flips.
     */
    private boolean needRecalculate() {
        // Span sizes that change while the item count stays the same are not detected here.
        return itemRects.size() == 0
                || lastLayoutWidth != getWidth()
                || lastItemCount != getItemCount()
                || lastIsRtl != isRtl();
    }

    private SpanSizeProvider getSpanProvider() {
        RecyclerView rv = getRecyclerView();
        // Only an adapter that implements SpanSizeProvider supplies spans. Otherwise every item is
        // planned as 1x1.
        return rv == null ? null : rv.getAdapter() instanceof SpanSizeProvider
                ? (SpanSizeProvider) rv.getAdapter() : null;
    }

    private RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private boolean isRtl() {
        RecyclerView rv = getRecyclerView();
        if (rv == null) {
            return false;
        }
        return rv.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void measureChildExact(View view, int width, int height) {
        view.measure(
                View.MeasureSpec.makeMeasureSpec(Math.max(1, width), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(1, height), View.MeasureSpec.EXACTLY));
    }

}
