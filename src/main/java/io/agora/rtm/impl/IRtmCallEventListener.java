/*
 * Extends RtmCallEventListener with empty default bodies for all ten call-invitation callbacks, so
 * an implementer overrides only the events it needs and the rest do nothing. Remote callbacks
 * receive a RemoteInvitation and local ones a LocalInvitation. The two failure callbacks also
 * carry an int error code, and the local accepted and refused callbacks carry a response string.
 */
package io.agora.rtm.impl;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.RtmCallEventListener;

public interface IRtmCallEventListener extends RtmCallEventListener {

    /**
     * Declares no members; the defaults live in the interface's own default methods.
     */
    public static final class DefaultImpls {
    }

    @Override
    public default void onRemoteInvitationReceived(RemoteInvitation invitation) {
    }

    @Override
    public default void onRemoteInvitationAccepted(RemoteInvitation remoteInvitation) {
    }

    @Override
    public default void onRemoteInvitationRefused(RemoteInvitation remoteInvitation) {
    }

    @Override
    public default void onRemoteInvitationCanceled(RemoteInvitation remoteInvitation) {
    }

    @Override
    public default void onRemoteInvitationFailure(RemoteInvitation remoteInvitation, int errorCode) {
    }

    @Override
    public default void onLocalInvitationReceivedByPeer(LocalInvitation invitation) {
    }

    @Override
    public default void onLocalInvitationAccepted(LocalInvitation invitation, String response) {
    }

    @Override
    public default void onLocalInvitationRefused(LocalInvitation invitation, String response) {
    }

    @Override
    public default void onLocalInvitationCanceled(LocalInvitation localInvitation) {
    }

    @Override
    public default void onLocalInvitationFailure(LocalInvitation localInvitation, int errorCode) {
    }
}
