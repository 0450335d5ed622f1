package net.garrimex.ui.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Pure-data grid planner for self-service cards, with no Android dependencies.
 * <p>
 * Two {@link FillMode fill modes} share one placement core: each new item is
 * dropped in the top-most, left-most free rectangular slot that fits its
 * span.
 * <ul>
 *     <li><b>{@link FillMode#BACKFILL BACKFILL}</b> (default) — every slot is
 *     searched from the top of the grid, so a small item is free to fill any
 *     hole, including ones earlier rows skipped (like CSS
 *     {@code grid-auto-flow:dense}).</li>
 *     <li><b>{@link FillMode#SEQUENTIAL SEQUENTIAL}</b> — search starts where
 *     the last item was placed and only moves forward, so a hole is never
 *     filled by a later, smaller item.</li>
 * </ul>
 * Each item's width and height are clamped to {@code [1, spanCount]} by
 * {@link #clampUnits}, so any item is guaranteed to fit on a row by itself;
 * the two modes differ only in where the search begins,
 * never in how a span is clamped or placed.
 */
public final class SelfServiceGridPlanner {

    /** Where the slot search for each item begins. */
    public enum FillMode {
        /** Search every cell from the top so a small item can backfill an earlier row's hole. */
        BACKFILL,
        /** Search forward from the last placed cell; never return to a row that is already closed. */
        SEQUENTIAL
    }

    /** Result of {@link #plan(int, int, SpanLookup, FillMode)}. */
    public static class PlanResult {
        public final List<Placement> placements;
        public final int rowCount;
        public PlanResult(List<Placement> placements, int rowCount) {
            this.placements = placements;
            this.rowCount = rowCount;
        }
    }

    public static class Placement {
        public final int row;
        public final int col;
        public final int widthUnits;
        public final int heightUnits;
        public Placement(int row, int col, int widthUnits, int heightUnits) {
            this.row = row;
            this.col = col;
            this.widthUnits = widthUnits;
            this.heightUnits = heightUnits;
        }
    }

    /** Item span lookup, in grid units. Clamped to {@code [1, spanCount]}. */
    public interface SpanLookup {
        int getWidthUnits(int position);
        int getHeightUnits(int position);
    }

    private SelfServiceGridPlanner() {
    }

    /**
     * Backfill placement.
     */
    public static PlanResult plan(int itemCount, int spanCount, SpanLookup spans) {
        return plan(itemCount, spanCount, spans, FillMode.BACKFILL);
    }

    /**
     * Places {@code itemCount} items into the grid according to {@code mode}.
     *
     * @param itemCount number of items to place
     * @param spanCount grid width (columns)
     * @param spans     per-item width/height lookup in grid units
     * @param mode      {@link FillMode#BACKFILL backfill} or {@link FillMode#SEQUENTIAL sequential}
     */
    public static PlanResult plan(int itemCount, int spanCount, SpanLookup spans, FillMode mode) {
        int span = Math.max(1, spanCount);
        List<boolean[]> occupied = new ArrayList<>();
        List<Placement> placements = new ArrayList<>(Math.max(0, itemCount));
        int rowCount = 0;

        // Sequential-mode cursor: the next search starts at (cursorRow, cursorCol)
        // and never moves backward, so a hole left by a large item is ignored by
        // every later item. Unused in backfill mode.
        int cursorRow = 0;
        int cursorCol = 0;

        for (int i = 0; i < itemCount; i++) {
            // A null lookup means 1x1. Clamping to the span keeps w ≤ span, so every search has at
            // least one column to try.
            int w = clampUnits(spans == null ? 1 : spans.getWidthUnits(i), span);
            int h = clampUnits(spans == null ? 1 : spans.getHeightUnits(i), span);
            int[] slot;
            if (mode == FillMode.SEQUENTIAL) {
                slot = findSlotSequential(occupied, span, w, h, cursorRow, cursorCol);
                // Example: span 4, a width-3 item at col 0 sets the cursor to col 3. A following
                // width-2 item doesn't fit there and goes to row 1, col 0. Cell (0, 3) then stays
                // empty for good.
                cursorRow = slot[0];
                // Advance the cursor past this item; wrap to the next row
                // when the item reached the right edge.
                cursorCol = slot[1] + w;
                if (cursorCol >= span) {
                    cursorRow += 1;
                    cursorCol = 0;
                }
            } else {
                slot = findSlotBackfill(occupied, span, w, h);
            }
            int row = slot[0];
            int col = slot[1];
            markOccupied(occupied, row, col, w, h);
            placements.add(new Placement(row, col, w, h));
            // Counts the rows an item covers. An item at row 2 with height 2 makes rowCount at
            // least 4.
            rowCount = Math.max(rowCount, row + h);
        }
        // At least one row whenever there are items; zero for an empty grid.
        return new PlanResult(placements, Math.max(rowCount, itemCount > 0 ? 1 : 0));
    }

    private static int clampUnits(int value, int spanCount) {
        if (value < 1) {
            return 1;
        }
        return Math.min(value, spanCount);
    }

    /** Scans every cell from the top-left — a later slot may lie in an earlier row. */
    private static int[] findSlotBackfill(List<boolean[]> occupied, int spanCount, int w, int h) {
        // This always ends, because rows are appended on demand and a freshly added row is
        // entirely free. Example: span 4 with widths 3, 2, 1 places the width-1 item back in row
        // 0, col 3.
        for (int row = 0; ; row++) {
            ensureRows(occupied, spanCount, row + h);
            for (int col = 0; col <= spanCount - w; col++) {
                if (isFree(occupied, row, col, w, h)) {
                    return new int[]{row, col};
                }
            }
        }
    }

    /** Scans forward only, starting at the sequential cursor — rows behind it stay closed. */
    private static int[] findSlotSequential(List<boolean[]> occupied, int spanCount, int w, int h,
                                            int startRow, int startCol) {
        int row = Math.max(0, startRow);
        // Only the start row is scanned from startCol. Every later row restarts at column 0.
        int col = Math.max(0, startCol);
        for (; ; row++) {
            ensureRows(occupied, spanCount, row + h);
            int maxCol = spanCount - w;
            for (; col <= maxCol; col++) {
                if (isFree(occupied, row, col, w, h)) {
                    return new int[]{row, col};
                }
            }
            col = 0;
        }
    }

    private static void ensureRows(List<boolean[]> occupied, int spanCount, int needed) {
        // Rows are added lazily as empty rows. isFree and markOccupied rely on rows up to row + h
        // already existing.
        while (occupied.size() < needed) {
            occupied.add(new boolean[spanCount]);
        }
    }

    /**
     * Expects col + w ≤ the row length and rows up to row + h present. Both are ensured by the
     * slot searches.
     */
    private static boolean isFree(List<boolean[]> occupied, int row, int col, int w, int h) {
        for (int r = row; r < row + h; r++) {
            boolean[] cells = occupied.get(r);
            for (int c = col; c < col + w; c++) {
                if (cells[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void markOccupied(List<boolean[]> occupied, int row, int col, int w, int h) {
        for (int r = row; r < row + h; r++) {
            boolean[] cells = occupied.get(r);
            for (int c = col; c < col + w; c++) {
                cells[c] = true;
            }
        }
    }
}
