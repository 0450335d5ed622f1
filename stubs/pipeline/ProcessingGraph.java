// Stand-in for the camera pipeline's graph type (used as a type only).
package pipeline;

public interface ProcessingGraph {
}
