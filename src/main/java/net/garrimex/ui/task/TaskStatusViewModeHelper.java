package net.garrimex.ui.task;

import android.text.TextUtils;

/** Which status text a task list shows as its badge. */
public final class TaskStatusViewModeHelper {
    /** 0: the status; 1: the current step, else the status; 2: no badge. */
    public static final int MODE_STATUS = 0;
    public static final int MODE_CURRENT_STATUS = 1;
    public static final int MODE_HIDDEN = 2;

    private TaskStatusViewModeHelper() {
    }

    public static String resolveListBadgeText(int mode, String status, String currentStatus) {
        if (mode == MODE_HIDDEN) {
            return "";
        }
        if (mode == MODE_CURRENT_STATUS && !TextUtils.isEmpty(currentStatus)) {
            return currentStatus;
        }
        return status != null ? status : "";
    }
}
