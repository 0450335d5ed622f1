/*
 * Extends RtmClientListener with empty default bodies for its five callbacks, covering peer
 * messages, connection state, peer online status and the two token events. Implementers override
 * only what they handle, and the rest are silently ignored.
 */
package io.agora.rtm.impl;

import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import java.util.Map;

public interface IRtmClientListener extends RtmClientListener {

    public static final class DefaultImpls {
    }

    @Override
    public default void onMessageReceived(RtmMessage message, String peerId) {
    }

    @Override
    public default void onConnectionStateChanged(int state, int reason) {
    }

    @Override
    public default void onPeersOnlineStatusChanged(Map<String, Integer> peersOnlineStatus) {
    }

    @Override
    public default void onTokenExpired() {
    }

    @Override
    public default void onTokenPrivilegeWillExpire() {
    }
}
