/*
 * Joins two a_2 tasks into one a_2 and returns the helper's result: selector 0 combines them
 * through EglRecordingEncoder, and any other selector runs both through EglVideoRecorder.
 * firstTask and secondTask are passed in the order they were given.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 组合两个任务。
 */
public final class PairTaskSupplier implements a_2 {

    public final a_2 firstTask;

    public final a_2 secondTask;

    public final int selector;

    public PairTaskSupplier(a_2 firstTask, a_2 secondTask, int selector) {
        this.firstTask = firstTask;
        this.secondTask = secondTask;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return EglRecordingEncoder.combineTasks(firstTask, secondTask);
                }
            default:
                {
                    return EglVideoRecorder.runBoth(firstTask, secondTask);
                }
        }
    }
}
