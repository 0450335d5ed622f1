/*
 * Holds a state flow starting at 0 and two shared flows with no replay or buffer under SUSPEND. An
 * emit on either shared flow therefore waits for all current subscribers, and it returns at once
 * when there are none.
 */
package app.camera.control;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Process-wide shared values.
 */
public abstract class SharedFlows {

    public static final MutableStateFlow stateFlow = StateFlowKt.MutableStateFlow(0);

    public static final MutableSharedFlow eventFlow =
            SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);

    public static final MutableSharedFlow commandFlow =
            SharedFlowKt.MutableSharedFlow(0, 0, BufferOverflow.SUSPEND);
}
