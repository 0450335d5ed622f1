// Stand-in for the camera pipeline's StreamId text form.
package ids;

public final class StreamIdFormatter {
    public static String format(int streamId) {
        return "StreamId-" + streamId;
    }
}
