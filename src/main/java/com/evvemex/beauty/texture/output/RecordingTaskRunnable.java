/*
 * Carries two untyped arguments and a selector so that one Runnable class can post any of eight
 * session or coordinator steps. These are closing a group's writer, ending a group at its
 * deadline, completing a photo request, notifying a recording request, dispatching and storing a
 * window result, attaching a recorder, delivering a result, and notifying a callback. Each branch
 * casts firstArg and secondArg back to the types its target method takes. A mismatched selector
 * therefore throws ClassCastException when the task runs, not when it is built.
 */
package com.evvemex.beauty.texture.output;

import com.evvemex.beauty.FaceBeautyCallRecordingWindowResult;
import di.p_2;
import ri.l_2;

/**
 * 按 selector 分派到会话或协调器的任务。
 */
public final class RecordingTaskRunnable implements Runnable {

    public final Object firstArg;

    public final Object secondArg;

    public final int selector;

    /**
     * Fixes selector 1 and stores the group first and the session second, matching the casts in
     * that branch.
     */
    public RecordingTaskRunnable(CallRecordingSession session, CallRecordingSession.Group group) {
        this.firstArg = group;
        this.secondArg = session;
        this.selector = 1;
    }

    public RecordingTaskRunnable(int selector, Object firstArg, Object secondArg) {
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.selector = selector;
    }

    @Override
    public final void run() {
        switch (selector) {
            case 0:
                {
                    final var arg1 = (CallRecordingSession.Group) firstArg;
                    final var arg2 = (CallRecordingSession.WindowWriter) secondArg;
                    CallRecordingSession.closeGroupWriter(arg1, arg2);
                    break;
                }
            case 1:
                {
                    final var arg1 = (CallRecordingSession.Group) firstArg;
                    final var arg2 = (CallRecordingSession) secondArg;
                    // The session is passed before the group here, the reverse of how the fields
                    // are stored.
                    CallRecordingSession.Group.endGroupAtDeadline(arg2, arg1);
                    break;
                }
            case 2:
                {
                    final var arg1 = (RecordingCoordinator.PhotoRequest) firstArg;
                    // secondArg is passed without a cast, so any value may be given as the photo
                    // result.
                    RecordingCoordinator.completePhotoRequest(arg1, secondArg);
                    break;
                }
            case 3:
                {
                    final var arg1 = (RecordingCoordinator.RecordingRequest) firstArg;
                    final var arg2 = (String) secondArg;
                    RecordingCoordinator.notifyRequest(arg1, arg2);
                    break;
                }
            case 4:
                {
                    final var arg1 = (CallRecordingSession) firstArg;
                    final var arg2 = (FaceBeautyCallRecordingWindowResult) secondArg;
                    CallRecordingSession.dispatchAndStore(arg1, arg2);
                    break;
                }
            case 5:
                {
                    final var arg1 = (RecordingCoordinator) firstArg;
                    final var arg2 = (EglVideoRecorder) secondArg;
                    RecordingCoordinator.attachRecorder(arg1, arg2);
                    break;
                }
            case 6:
                {
                    final var arg1 = (l_2) firstArg;
                    final var arg2 = (p_2) secondArg;
                    RecordingCoordinator.deliverResult(arg1, arg2);
                    break;
                }
            // Selector 7 and any value outside 0 to 7 notify the l_2 callback together with the
            // coordinator.
            default:
                {
                    final var arg1 = (l_2) firstArg;
                    final var arg2 = (RecordingCoordinator) secondArg;
                    RecordingCoordinator.notifyCallback(arg1, arg2);
                    break;
                }
        }
    }
}
