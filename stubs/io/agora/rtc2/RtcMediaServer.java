// Stand-in for the Agora media server (not an SDK class): the channels of this process and the users in them.
// RtcEngine joins and leaves through it; tests and the console play remote users with joinRemoteUser/leaveRemoteUser.
package io.agora.rtc2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RtcMediaServer {
    // channel -> uid -> the engine of that user, or null for a remote user
    private static final Map<String, Map<Integer, RtcEngine>> channels = new HashMap<>();

    private RtcMediaServer() {
    }

    public static void joinRemoteUser(String channelId, int uid) {
        join(channelId, uid, null);
    }

    public static void leaveRemoteUser(String channelId, int uid) {
        leave(channelId, uid, Constants.USER_OFFLINE_QUIT);
    }

    /** Adds uid to the channel, tells the engines already there, and returns the uids that were there. */
    static synchronized List<Integer> join(String channelId, int uid, RtcEngine engine) {
        Map<Integer, RtcEngine> users = channels.computeIfAbsent(channelId, k -> new LinkedHashMap<>());
        List<Integer> present = new ArrayList<>(users.keySet());
        for (RtcEngine other : users.values()) {
            if (other != null) {
                other.remoteUserJoined(uid);
            }
        }
        users.put(uid, engine);
        return present;
    }

    static synchronized void leave(String channelId, int uid, int reason) {
        Map<Integer, RtcEngine> users = channels.get(channelId);
        if (users == null || !users.containsKey(uid)) {
            return;
        }
        users.remove(uid);
        for (RtcEngine other : users.values()) {
            if (other != null) {
                other.remoteUserOffline(uid, reason);
            }
        }
        if (users.isEmpty()) {
            channels.remove(channelId);
        }
    }
}
