/*
 * Value holder that ties a stream id to its surface and processing graph. Equality and hashing use
 * all three fields, and toString renders the id through StreamIdFormatter.
 */
package app.camera3

import ids.StreamIdFormatter
import pipeline.ProcessingGraph
import stream.CameraSettings

class ConfiguredOutput(
    val streamId: Int,
    val deferrableSurface: CameraSettings,
    val graph: ProcessingGraph,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfiguredOutput) return false
        return streamId == other.streamId &&
            deferrableSurface == other.deferrableSurface &&
            graph == other.graph
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31 in the same order equals compares them, so equal
        // instances hash alike.
        var result = streamId.hashCode()
        result = 31 * result + deferrableSurface.hashCode()
        result = 31 * result + graph.hashCode()
        return result
    }

    override fun toString(): String {
        return "ConfiguredOutput(streamId=" +
            StreamIdFormatter.format(streamId) +
            ", deferrableSurface=" +
            deferrableSurface +
            ", graph=" +
            graph +
            ")"
    }
}
