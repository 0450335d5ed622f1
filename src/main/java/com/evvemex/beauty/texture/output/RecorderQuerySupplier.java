/*
 * Exposes an EglVideoRecorder's finalize, complete-release, stop and release steps as a_2
 * suppliers chosen by the selector.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 调用录制器操作。
 */
public final class RecorderQuerySupplier implements a_2 {

    public final EglVideoRecorder recorder;

    public final int selector;

    public RecorderQuerySupplier(EglVideoRecorder recorder, int selector) {
        this.recorder = recorder;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    return EglVideoRecorder.runFinalize(recorder);
                }
            // This sits before cases 2 and 1 but still only matches values other than 0, 1 and 2,
            // so release is the fallback for any unlisted selector such as 3.
            default:
                {
                    return EglVideoRecorder.runRelease(recorder);
                }
            case 2:
                {
                    return EglVideoRecorder.runStop(recorder);
                }
            case 1:
                {
                    return EglVideoRecorder.runCompleteRelease(recorder);
                }
        }
    }
}
