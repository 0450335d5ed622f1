// Stand-in for the Agora RTM SDK (not served): a peer message; the stand-in sends none.
package io.agora.rtm;

public abstract class RtmMessage {
}
