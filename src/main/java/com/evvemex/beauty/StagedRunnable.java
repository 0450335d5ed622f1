/*
 * A Runnable whose stage, fixed at construction, picks one parameterless action to run. These
 * include scheduled work in this package, a Crashlytics worker call, a fixed recorder log message
 * and a Crashlytics plugin call. Stages 5 and 7, and any other value outside 0 to 6, do nothing
 * when run.
 */
package com.evvemex.beauty;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsWorker;

import fe.lb_2;

import io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin;

import java.util.Set;

import n0.q0_2;

public final class StagedRunnable implements Runnable {
    public final int stage;

    /**
     * Stores neither argument and sets stage 5, so run returns without calling anything.
     */
    public StagedRunnable(q0_2 f, Set obj) {
        this.stage = 5;
    }

    private void stepOne() {
    }

    private void stepTwo() {
    }

    private void stepThree() {
    }

    @Override
    public final void run() {
        switch (this.stage) {
            case 0:
                CaptureTelemetryLog.runScheduled();
                return;
            case 1:
                FaceBeautySdkState.runScheduled();
                return;
            case 2:
                CrashlyticsWorker.c();
                return;
            case 3:
                // Logs a fixed message through lb_2.a under the "Recorder" tag. No timing is
                // measured here.
                lb_2.a("Recorder", "The source didn't become non-streaming before timeout. Waited 1000ms");
                return;
            case 4:
                // Only reads the field; the value is not used
                int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
                return;
            case 5:
                break;
            case 6:
                FlutterFirebaseCrashlyticsPlugin.h();
                break;
            default:
                return;
        }
    }

    /**
     * Any int is accepted. Values that match no case reach the default branch and run nothing.
     */
    public StagedRunnable(int i) {
        this.stage = i;
    }

    /**
     * The argument is not stored. Stage 7 falls into the default branch, so run does nothing.
     */
    public StagedRunnable(w1.j j) {
        this.stage = 7;
    }
}
