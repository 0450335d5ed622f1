/*
 * Creates threads for executors: kind 0 leaves thread creation to
 * EnvironmentGateHostApiImpl.newCheckThread, while 1 and every other value return a plain
 * unstarted thread with a fixed name, which makes it recognizable in thread dumps.
 */
package com.cybelor.live.bridge;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    // Selects which kind of thread this factory creates.
    public final int $kind;

    public NamedThreadFactory(int kind) {
        this.$kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch ($kind) {
            case 0: {
                return EnvironmentGateHostApiImpl.newCheckThread(runnable);
            }
            case 1: {
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
            }
            default: {
                return new Thread(runnable, "Loader:ProgressiveMediaPeriod");
            }
        }
    }
}
