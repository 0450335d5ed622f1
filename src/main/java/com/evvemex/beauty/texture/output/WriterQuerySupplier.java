/*
 * Wraps a WindowWriter as an a_2 that either reports whether its window is closed (selector 0) or,
 * for any other selector, fails the window as undrained, returning the Group method's result.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 对窗口写入器执行查询。
 */
public final class WriterQuerySupplier implements a_2 {

    public final CallRecordingSession.WindowWriter writer;

    public final int selector;

    public WriterQuerySupplier(CallRecordingSession.WindowWriter writer, int selector) {
        this.writer = writer;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return CallRecordingSession.Group.isWindowClosed(writer);
                }
            default:
                {
                    return CallRecordingSession.Group.failUndrainedWindow(writer);
                }
        }
    }
}
