/*
 * Captures a timestamp, a task and a recorder so that a later run can hand them either to a timed
 * encoder step or to the coordinator's deferred encode. The constructor used fixes the selector,
 * so the stored Object fields always carry the types run casts them back to.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 带时间戳交给编码器或协调器执行的任务。
 */
public final class DeferredEncodeRunnable implements Runnable {

    public final Object owner;

    public final a_2 task;

    public final long timestamp;

    public final Object recorder;

    public final int selector;

    public DeferredEncodeRunnable(
            RecordingCoordinator owner, long timestamp, EglVideoRecorder recorder, a_2 task
    ) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.recorder = recorder;
        this.task = task;
        // Selector 1 comes only from this constructor, and run treats it as the default branch.
        this.selector = 1;
    }

    public DeferredEncodeRunnable(EglRecordingEncoder owner, a_2 task, long timestamp, a_2 recorder) {
        this.owner = owner;
        this.task = task;
        this.timestamp = timestamp;
        this.recorder = recorder;
        this.selector = 0;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    final var arg2 = (EglRecordingEncoder) owner;
                    final var arg4 = (a_2) recorder;
                    // Passes the owner, the task, the timestamp and then the recorder field, which
                    // is an a_2 in this case, in the order runTimedTask takes them.
                    EglRecordingEncoder.runTimedTask(arg2, this.task, timestamp, arg4);
                    break;
                }
            default:
                {
                    final var arg2 = (RecordingCoordinator) owner;
                    final var arg4 = (EglVideoRecorder) recorder;
                    final var arg3 = task;
                    RecordingCoordinator.encodeDeferred(arg2, timestamp, arg4, arg3);
                    break;
                }
        }
    }
}
