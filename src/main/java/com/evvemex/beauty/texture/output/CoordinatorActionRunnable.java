/*
 * Wraps one a_2 task so it can run as a Runnable, and the fixed selector picks which static
 * handler receives it. Selectors 0 and 1 go to EglRecordingEncoder as a direct or deferred task,
 * and 2 and 3 go to RecordingCoordinator as a direct or queued task. Any other value goes to the
 * coordinator's completion handler.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 交给编码器或协调器执行任务。
 */
public final class CoordinatorActionRunnable implements Runnable {

    public final a_2 task;

    public final int selector;

    public CoordinatorActionRunnable(int selector, a_2 task) {
        this.selector = selector;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    EglRecordingEncoder.invokeTask(task);
                    break;
                }
            case 2:
                {
                    RecordingCoordinator.runTask(task);
                    break;
                }
            case 1:
                {
                    EglRecordingEncoder.invokeDeferredTask(task);
                    break;
                }
            case 3:
                {
                    RecordingCoordinator.runQueuedTask(task);
                    break;
                }
            default:
                {
                    RecordingCoordinator.runCompletionTask(task);
                    break;
                }
        }
    }
}
