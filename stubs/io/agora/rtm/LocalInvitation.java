// Stand-in for the Agora RTM SDK (not served): an invitation this user sends.
package io.agora.rtm;

public class LocalInvitation {
    final String calleeId;
    private String channelId;
    private String content;
    /** Set when sent: the sender's call manager and, if the callee was online, its copy. */
    RtmCallManager sender;
    RemoteInvitation remote;
    /** Sent and not yet accepted, refused or canceled. */
    boolean pending;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
