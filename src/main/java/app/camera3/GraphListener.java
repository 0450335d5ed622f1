/*
 * Declares three callbacks: one that takes new settings, one that takes a stream id with settings
 * and a processing graph, and a no-argument reset.
 */
package app.camera3;

import stream.CameraSettings;
import pipeline.ProcessingGraph;

public interface GraphListener {
    void onGraphChanged(CameraSettings settings);
    void onStreamConfigured(int streamId, CameraSettings settings, ProcessingGraph graph);
    void onReset();
}
