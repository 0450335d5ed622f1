/*
 * Posts an l_2 callback to the coordinator as a Runnable: selector 0 delivers it as an ordinary
 * callback, and every other selector delivers it as the final callback.
 */
package com.evvemex.beauty.texture.output;

import ri.l_2;

/**
 * 把回调交给协调器处理。
 */
public final class RecordingActionRunnable implements Runnable {

    public final l_2 task;

    /**
     * Only 0 is distinguished, so every nonzero value behaves the same.
     */
    public final int selector;

    public RecordingActionRunnable(int selector, l_2 task) {
        this.selector = selector;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    RecordingCoordinator.deliverCallback(task);
                    break;
                }
            default:
                {
                    RecordingCoordinator.deliverFinalCallback(task);
                    break;
                }
        }
    }
}
