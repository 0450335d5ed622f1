/*
 * Adapts a channel id, a local uid and a kind into an l_2 function that, given an event Map, adds
 * fields to it through one of four static helpers on AgoraEventRouter$handler$1 and returns that
 * helper's result unchanged.
 */
package com.evdedex.rtc;

import java.util.Map;

import ri.l_2;

public final class AgoraEventMapHandler implements l_2 {
    public final int kind;
    public final int channelId;
    public final int localUid;

    /**
     * Parameter order differs from field order: kind comes last here, so swapping the int
     * arguments would still compile.
     */
    public AgoraEventMapHandler(int channelId, int localUid, int kind) {
        this.kind = kind;
        this.channelId = channelId;
        this.localUid = localUid;
    }

    @Override
    public final Object invoke(Object eventMap) {
        Object result;
        // Kinds 0, 1 and 2 select the user-joined, user-offline and connection-state helpers.
        switch (this.kind) {
            case 0:
                result = AgoraEventRouter$handler$1.putUserJoinedFields(this.channelId, this.localUid, (Map) eventMap);
                break;
            case 1:
                result = AgoraEventRouter$handler$1.putUserOfflineFields(this.channelId, this.localUid, (Map) eventMap);
                break;
            case 2:
                result = AgoraEventRouter$handler$1.putConnectionStateFields(this.channelId, this.localUid, (Map) eventMap);
                break;
            // Kind 3 and any unknown kind use the join-channel fields. eventMap must be a Map, or the
            // cast throws ClassCastException.
            default:
                result = AgoraEventRouter$handler$1.putJoinChannelFields(this.channelId, this.localUid, (Map) eventMap);
                break;
        }
        return result;
    }
}
