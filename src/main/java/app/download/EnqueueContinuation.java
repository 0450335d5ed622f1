/*
 * Keeps the suspended locals of TaskHelper.processStatusUpdate between suspension points: a
 * context, task, preferences, two statuses, a flag, three strings, a map, settings, two counters,
 * a code, a handle and a work request. When resumed it calls that method again.
 */
package app.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import tasks.TaskHelper;

public final class EnqueueContinuation extends ji.c_2 {
    public Object result;
    public final TaskHelper helper;
    public int label;
    public Context context;
    public Task2 task;
    public SharedPreferences preferences;
    public TaskStatus status;
    public boolean flag;
    public TaskStatus newStatus;
    public String text;
    public String secondText;
    public Map map;
    public String thirdText;
    public TaskSettings settings;
    public int count;
    public int secondCount;
    public Integer code;
    public TaskHandle handle;
    public o7.h0_2 workRequest;

    public EnqueueContinuation(TaskHelper helper, ji.c_2 completion) {
        super(completion);
        this.helper = helper;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // With the sign bit set, the ten null arguments are placeholders; the state handed back is
        // this continuation itself.
        this.label |= Integer.MIN_VALUE;
        return this.helper.processStatusUpdate(null, null, null, null, null, null, null, null, null, null, this);
    }
}
