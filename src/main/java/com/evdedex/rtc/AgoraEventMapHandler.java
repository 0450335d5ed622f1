package com.evdedex.rtc;

import java.util.Map;

import ri.l_2;

/**
 * kind chooses which set of fields is written into the event map for channelId and localUid.
 */
public final class AgoraEventMapHandler implements l_2 {
    public final int kind;
    public final int channelId;
    public final int localUid;

    public AgoraEventMapHandler(int channelId, int localUid, int i) {
        this.kind = i;
        this.channelId = channelId;
        this.localUid = localUid;
    }

    @Override
    public final Object invoke(Object obj) {
        Object putUserJoinedFields;
        switch (this.kind) {
            case 0:
                putUserJoinedFields = AgoraEventRouter$handler$1.putUserJoinedFields(this.channelId, this.localUid, (Map) obj);
                break;
            case 1:
                putUserJoinedFields = AgoraEventRouter$handler$1.putUserOfflineFields(this.channelId, this.localUid, (Map) obj);
                break;
            case 2:
                putUserJoinedFields = AgoraEventRouter$handler$1.putConnectionStateFields(this.channelId, this.localUid, (Map) obj);
                break;
            // Kind 3 and any unknown kind use the join-channel fields. obj must be a Map, or the
            // cast throws ClassCastException.
            default:
                putUserJoinedFields = AgoraEventRouter$handler$1.putJoinChannelFields(this.channelId, this.localUid, (Map) obj);
                break;
        }
        return putUserJoinedFields;
    }
}
