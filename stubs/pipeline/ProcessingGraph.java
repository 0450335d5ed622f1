// Stand-in for the camera pipeline's graph, as far as a stream is detached from it.
package pipeline;

public interface ProcessingGraph {
    void detachStream(int streamId, Object surface);
}
