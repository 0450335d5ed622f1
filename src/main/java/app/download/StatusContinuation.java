package app.download;

public final class StatusContinuation extends ji.c_2 {
    public Object result;
    public final StatusHandler handler;
    public int label;
    public TaskStatus status;

    public StatusContinuation(StatusHandler handler, ji.c_2 completion) {
        super(completion);
        this.handler = handler;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks this frame as resumed so processStatus continues from label and the saved status.
        this.label |= Integer.MIN_VALUE;
        return this.handler.processStatus(null, this);
    }
}
