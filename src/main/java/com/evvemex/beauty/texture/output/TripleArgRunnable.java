/*
 * Posts one of six three-argument steps as a Runnable. Selector 2 validates a recording file
 * before dispatching its window result, and selectors 0 and 1 handle captured pixels for an
 * evidence or photo request. Selectors 3 and 4 finish a recorder with a task or finish a session
 * with a callback, and any other value closes a session with a follow-up task. Arguments are kept
 * as Object and cast in run, so a mismatched selector shows up as a ClassCastException only when
 * the runnable runs.
 */
package com.evvemex.beauty.texture.output;

import com.evvemex.beauty.FaceBeautyCallRecordingWindowResult;

import java.io.File;

import ri.a_2;
import ri.l_2;

/**
 * 按 selector 以三个参数调用会话或协调器。
 */
public final class TripleArgRunnable implements Runnable {

    public final Object first;

    public final Object second;

    public final Object third;

    public final int selector;

    /**
     * The selector comes last, after the three arguments, and picks the branch in run.
     */
    public TripleArgRunnable(Object first, Object second, Object third, int selector) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 2:
                {
                    final var arg1 = (File) first;
                    final var arg2 = (CallRecordingSession) second;
                    final var arg3 = (FaceBeautyCallRecordingWindowResult) third;
                    // In this branch the file comes first and the session second, while every
                    // other branch takes the coordinator first.
                    CallRecordingSession.validateFileAndDispatch(arg1, arg2, arg3);
                    break;
                }
            case 0:
                {
                    final var arg1 = (RecordingCoordinator) first;
                    final var arg2 = (PhotoPixelData) second;
                    final var arg3 = (RecordingCoordinator.EvidenceRequest) third;
                    RecordingCoordinator.handleEvidencePixels(arg1, arg2, arg3);
                    break;
                }
            case 1:
                {
                    final var arg1 = (RecordingCoordinator) first;
                    final var arg2 = (PhotoPixelData) second;
                    final var arg3 = (RecordingCoordinator.PhotoRequest) third;
                    RecordingCoordinator.handlePhotoPixels(arg1, arg2, arg3);
                    break;
                }
            // This appears before cases 3 and 4 yet only matches values outside 0 to 4, such as 5,
            // which close the session.
            default:
                {
                    final var arg1 = (RecordingCoordinator) first;
                    final var arg2 = (CallRecordingSession) second;
                    final var arg3 = (a_2) third;
                    RecordingCoordinator.closeSession(arg1, arg2, arg3);
                    break;
                }
            case 3:
                {
                    final var arg1 = (RecordingCoordinator) first;
                    final var arg2 = (EglVideoRecorder) second;
                    final var arg3 = (a_2) third;
                    RecordingCoordinator.finishRecorder(arg1, arg2, arg3);
                    break;
                }
            case 4:
                {
                    final var arg1 = (RecordingCoordinator) first;
                    final var arg2 = (CallRecordingSession) second;
                    final var arg3 = (l_2) third;
                    RecordingCoordinator.finishSession(arg1, arg2, arg3);
                    break;
                }
        }
    }
}
