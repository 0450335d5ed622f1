/*
 * Wraps a group or a callback as an a_2: selector 0 closes all windows of a
 * CallRecordingSession.Group, and any other selector queries the coordinator with an l_2 callback.
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;
import ri.l_2;

/**
 * 按 selector 调用分组或回调查询。
 */
public final class GroupQuerySupplier implements a_2 {

    public final Object group;

    public final int selector;

    public GroupQuerySupplier(Object group, int selector) {
        this.group = group;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            // Listed first, yet this only catches values other than 0, so for those the stored
            // object must be an l_2.
            default:
                {
                    return RecordingCoordinator.queryCallback((l_2) group);
                }
            case 0:
                {
                    return CallRecordingSession.Group.closeAllWindows((CallRecordingSession.Group) group);
                }
        }
    }
}
