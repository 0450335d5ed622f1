// Stand-in for the camera pipeline's graph type (used as a type only).
package processing;

public interface ProcessingGraph {
}
