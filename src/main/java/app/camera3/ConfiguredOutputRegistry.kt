/*
 * Records each configured stream with its surface and graph under one lock. When a graph changes,
 * any recorded surface is closed; on reset, every stream is detached from its graph, its surface
 * is closed and the list is emptied.
 */
package app.camera3

import pipeline.ProcessingGraph
import stream.CameraSettings

class ConfiguredOutputRegistry : GraphListener {

    val lock: Any = Any()
    val entries: MutableList<ConfiguredOutput> = ArrayList()

    override fun onGraphChanged(surface: CameraSettings) {
        synchronized(lock) {
            for (entry in entries) {
                if (entry.deferrableSurface == surface) {
                    // Entries stay in the list, and a surface recorded twice is closed once per
                    // matching entry.
                    surface.close()
                }
            }
        }
    }

    override fun onStreamConfigured(streamId: Int, surface: CameraSettings, graph: ProcessingGraph) {
        synchronized(lock) {
            entries.add(ConfiguredOutput(streamId, surface, graph))
        }
    }

    override fun onReset() {
        synchronized(lock) {
            for (entry in entries) {
                entry.graph.detachStream(entry.streamId, null)
                entry.deferrableSurface.close()
            }
            entries.clear()
        }
    }
}
