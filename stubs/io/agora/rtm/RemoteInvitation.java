// Stand-in for the Agora RTM SDK (not served): an invitation this user received.
package io.agora.rtm;

public class RemoteInvitation {
    final LocalInvitation local;
    final RtmCallManager receiver;
    private final String callerId;

    RemoteInvitation(String callerId, LocalInvitation local, RtmCallManager receiver) {
        this.callerId = callerId;
        this.local = local;
        this.receiver = receiver;
    }

    public String getCallerId() {
        return callerId;
    }

    public String getChannelId() {
        return local.getChannelId();
    }

    public String getContent() {
        return local.getContent();
    }

    /** The callee sets no response in this stand-in. */
    public String getResponse() {
        return "";
    }
}
