/*
 * Defers building a window result for a given timestamp until invoke is called, using either a
 * session WindowWriter (selector 0) or the coordinator (selector 1). Each constructor fixes the
 * selector for its context type, so the cast in invoke always matches.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 以时间戳调用会话写入器或协调器。
 */
public final class WindowResultSupplier implements a_2 {

    public final long timestamp;

    public final Object context;

    public final int selector;

    public WindowResultSupplier(long timestamp, CallRecordingSession.WindowWriter context) {
        this.timestamp = timestamp;
        this.context = context;
        this.selector = 0;
    }

    public WindowResultSupplier(RecordingCoordinator context, long timestamp) {
        this.context = context;
        this.timestamp = timestamp;
        this.selector = 1;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    final var arg2 = (CallRecordingSession.WindowWriter) context;
                    // The timestamp goes first here but second to buildWindowResult below.
                    return CallRecordingSession.resultAtDeadline(timestamp, arg2);
                }
            default:
                {
                    final var arg2 = (RecordingCoordinator) context;
                    return RecordingCoordinator.buildWindowResult(arg2, timestamp);
                }
        }
    }
}
