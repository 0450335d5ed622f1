// Stand-in for the Agora RTM SDK (not served): call invitations between the users online on the
// stand-in server (see RtmClient). Events are delivered on the calling thread.
package io.agora.rtm;

public class RtmCallManager {
    // The SDK's invitation API call errors and local invitation failure codes.
    static final int INVITATION_API_CALL_ERR_INVALID_ARGUMENT = 1;
    static final int INVITATION_API_CALL_ERR_ALREADY_END = 3;
    static final int INVITATION_API_CALL_ERR_ALREADY_SENT = 5;
    static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
    static final int LOCAL_INVITATION_ERR_NOT_LOGGEDIN = 4;

    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        int error = 0;
        RtmCallManager peer = null;
        synchronized (RtmClient.ONLINE) {
            if (invitation == null) {
                error = INVITATION_API_CALL_ERR_INVALID_ARGUMENT;
            } else if (invitation.sender != null) {
                error = INVITATION_API_CALL_ERR_ALREADY_SENT;
            } else if (client.userId == null) {
                error = LOCAL_INVITATION_ERR_NOT_LOGGEDIN;
            } else {
                invitation.sender = this;
                RtmClient callee = RtmClient.ONLINE.get(invitation.calleeId);
                if (callee != null) {
                    peer = callee.getRtmCallManager();
                    invitation.remote = new RemoteInvitation(client.userId, invitation, peer);
                    // A pending invitation here never expires, whereas the SDK fails an unanswered
                    // one with an expiry error.
                    invitation.pending = true;
                }
            }
        }
        client.log("invite " + (invitation == null ? null : invitation.calleeId) + ": " + error);
        if (error != 0) {
            callback.onFailure(new ErrorInfo(error));
            return;
        }
        // The callback is answered before this method returns, whereas the SDK answers later from
        // its own thread.
        callback.onSuccess(null);
        if (peer == null) {
            if (listener != null) listener.onLocalInvitationFailure(invitation, LOCAL_INVITATION_ERR_PEER_OFFLINE);
            return;
        }
        if (listener != null) listener.onLocalInvitationReceivedByPeer(invitation);
        if (peer.listener != null) peer.listener.onRemoteInvitationReceived(invitation.remote);
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation == null) {
            callback.onFailure(new ErrorInfo(INVITATION_API_CALL_ERR_INVALID_ARGUMENT));
            return;
        }
        if (!end(invitation, callback)) return;
        if (listener != null) listener.onLocalInvitationCanceled(invitation);
        RtmCallManager peer = invitation.remote.receiver;
        if (peer.listener != null) peer.listener.onRemoteInvitationCanceled(invitation.remote);
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!end(invitation.local, callback)) return;
        if (listener != null) listener.onRemoteInvitationAccepted(invitation);
        RtmCallManager caller = invitation.local.sender;
        if (caller.listener != null) caller.listener.onLocalInvitationAccepted(invitation.local, invitation.getResponse());
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!end(invitation.local, callback)) return;
        if (listener != null) listener.onRemoteInvitationRefused(invitation);
        RtmCallManager caller = invitation.local.sender;
        if (caller.listener != null) caller.listener.onLocalInvitationRefused(invitation.local, invitation.getResponse());
    }

    /** Ends a pending invitation and answers the call; an invitation already ended fails. */
    private boolean end(LocalInvitation invitation, ResultCallback<Void> callback) {
        boolean pending;
        synchronized (RtmClient.ONLINE) {
            pending = invitation.pending;
            invitation.pending = false;
        }
        if (pending) {
            callback.onSuccess(null);
        } else {
            callback.onFailure(new ErrorInfo(INVITATION_API_CALL_ERR_ALREADY_END));
        }
        return pending;
    }
}
