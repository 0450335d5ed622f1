package app.camera.control;

import fe.i9_2;

/**
 * Process-wide shared values.
 */
public abstract class SharedFlows {

    /**
     * Created once when SharedFlows is first used, then shared by the whole process.
     */
    public static final dj.b_2 stateFlow = i9_2.b(0);

    public static final dj.c_2 eventFlow =
            i9_2.c();

    public static final dj.c_2 commandFlow =
            i9_2.c();
}
