/*
 * Singleton helper that builds the error for a channel that could not connect, with code
 * "channel-error", empty details and a message quoting the channel name, e.g. channel "x" gives
 * "Unable to establish connection on channel: 'x'."
 */
package io.agora.rtm.bridge;

final class AgoraRtmCallbackApiPigeonUtils {

    public static final AgoraRtmCallbackApiPigeonUtils INSTANCE = new AgoraRtmCallbackApiPigeonUtils();

    private AgoraRtmCallbackApiPigeonUtils() {}

    public final AgoraRtmCallbackFlutterError createConnectionError(String channelName) {
        return new AgoraRtmCallbackFlutterError(
                "channel-error",
                "Unable to establish connection on channel: '" + channelName + "'.",
                ""
        );
    }
}
