/*
 * Fallback for a progress update that could not be posted: it logs that, serializes the task,
 * progress and expected size as a ProgressUpdate to JSON, and stores the string in shared
 * preferences under the task id in the progress-update map key. create copies the four captured
 * values into a fresh instance for a completion, and invoke runs that instance at once.
 */
package app.download;

import android.content.SharedPreferences;
import android.util.Log;

import fe.h9_2;

import tasks.TaskHelper;

public final class ProgressStoreCoroutine extends ji.i_2 implements ri.l_2 {
    public final Task2 task;
    public final double progress;
    public final long expectedSize;
    public final SharedPreferences preferences;

    public ProgressStoreCoroutine(Task2 task, double progress, long expectedSize, SharedPreferences preferences, hi.c_2 completion) {
        super(1, completion);
        this.task = task;
        this.progress = progress;
        this.expectedSize = expectedSize;
        this.preferences = preferences;
    }

    @Override
    public final hi.c_2 create(hi.c_2 completion) {
        return new ProgressStoreCoroutine(this.task, this.progress, this.expectedSize, this.preferences, completion);
    }

    @Override
    public final Object invoke(Object completion) {
        ProgressStoreCoroutine coroutine = (ProgressStoreCoroutine) create((hi.c_2) completion);
        di.f0_2 unit = di.f0_2.a;
        // The value invokeSuspend returns is dropped; invoke always returns the unit object
        // itself.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h9_2.b(result);
        Log.d("TaskRunner", "Could not post progress update -> storing locally");
        // The task id is the entry key, so each task has one stored progress entry in that map.
        String taskId = this.task.taskId;
        uj.b_2 json = uj.b_2.d;
        ProgressUpdate progressUpdate = new ProgressUpdate(this.task, this.progress, this.expectedSize);
        // getClass() fails fast with a NullPointerException if the shared JSON instance is null.
        json.getClass();
        TaskHelper.storeLocally("com.bbflight.background_downloader.progressUpdateMap.v2", taskId,
                json.b((pj.a_2) ProgressUpdate.Companion.serializer(), progressUpdate), this.preferences);
        return di.f0_2.a;
    }
}
