/*
 * Wraps a static task of NativeNotificationHostApiImpl as a Runnable bound to one instance: kind 0
 * calls runTask and any other value calls runFollowUpTask, each receiving the held impl.
 */
package com.cybelor.live.bridge;

public final class NativeNotificationRunnable implements Runnable {
    // Selects which task this instance runs.
    public final int $kind;

    public final NativeNotificationHostApiImpl impl;

    public NativeNotificationRunnable(NativeNotificationHostApiImpl impl, int i) {
        this.$kind = i;
        this.impl = impl;
    }

    @Override
    public final void run() {
        switch ($kind) {
            case 0: {
                NativeNotificationHostApiImpl.runTask(impl);
                break;
            }
            default: {
                NativeNotificationHostApiImpl.runFollowUpTask(impl);
                break;
            }
        }
    }
}
