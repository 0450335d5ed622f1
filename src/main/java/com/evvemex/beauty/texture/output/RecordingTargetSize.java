/*
 * Computes even output dimensions for recording, shrinking a source so its short side matches a
 * target while keeping the aspect ratio, and never enlarging it.
 */
package com.evvemex.beauty.texture.output;

import kotlin.Pair;

public final class RecordingTargetSize {

    public static final RecordingTargetSize INSTANCE = new RecordingTargetSize();

    private static final int MIN_DIMENSION = 2;

    private RecordingTargetSize() {
    }

    /**
     * 不小于最小尺寸的偶数。
     */
    private int even(final int value) {
        final var safeValue = Math.max(MIN_DIMENSION, value);
        // For 7, the max stays 7 and 7 - 1 gives 6, while 1 or any negative value is lifted to the
        // floor of 2.
        return safeValue - (safeValue % 2);
    }

    /**
     * 按比例缩放并四舍五入。
     */
    private int scale(final int value, final int numerator, final int denominator) {
        // Uses long arithmetic against overflow and adds half the denominator to round to nearest:
        // (1920 * 720 + 540) / 1080 gives 1280.
        return (int) (((long) value * numerator + (long) denominator / 2L) / denominator);
    }

    /**
     * 返回偶数尺寸；短边大于目标值时按比例缩到目标值。
     */
    public final Pair<Integer, Integer> resolve(
            final int sourceWidth,
            final int sourceHeight,
            final int targetShortSide
    ) {
        final var sourceShortSide = Math.min(sourceWidth, sourceHeight);
        // 目标短边不低于输入时，保持源分辨率，避免把输出错误放大。
        if (sourceShortSide <= targetShortSide) {
            return new Pair<>(even(sourceWidth), even(sourceHeight));
        }
        final var shortSide = even(Math.max(MIN_DIMENSION, targetShortSide));
        // For a 1080x1920 source with target 720, the width becomes 720 and the height becomes
        // even(scale(1920, 720, 1080)), which is 1280; the landscape branch below mirrors this.
        if (sourceWidth <= sourceHeight) {
            return new Pair<>(
                    shortSide,
                    even(scale(sourceHeight, shortSide, sourceWidth))
            );
        }
        return new Pair<>(
                even(scale(sourceWidth, shortSide, sourceHeight)),
                shortSide
        );
    }
}
