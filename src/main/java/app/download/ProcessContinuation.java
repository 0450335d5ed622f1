/*
 * Keeps the state of a suspended DownloaderContext.process call and, on resumption, calls that
 * static method again, passing the owning context and itself.
 */
package app.download;

public final class ProcessContinuation extends ji.c_2 {
    public Object result;
    public final DownloaderContext context;
    public int label;

    public ProcessContinuation(DownloaderContext context, ji.c_2 completion) {
        super(completion);
        this.context = context;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sign bit marks the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        return DownloaderContext.process(this.context, null, this);
    }
}
