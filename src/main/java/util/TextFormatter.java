package util;

public final class TextFormatter {
    private TextFormatter() {
    }

    /** Size of a span of units cells: base plus one gap between each two of them beyond first. */
    public static int measureSpan(int units, int first, int gap, int base) {
        return base + Math.max(0, units - first) * gap;
    }
}
