package app.camera;

public final class CommandQueueHolder {

    /**
     * Created eagerly, one per holder, when the holder is constructed.
     */
    public final nj.c_2 queue = new nj.c_2();

    public CommandQueueHolder() {
    }

}
