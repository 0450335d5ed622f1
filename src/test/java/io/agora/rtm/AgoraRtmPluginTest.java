/*
 * Drives the Agora RTM host API the way Dart does, by sending named pigeon channel messages
 * through two DartHost instances, and checks both the immediate boolean replies and the callbacks
 * that arrive later on the event channel. The invitation test logs both apps in, then walks
 * invitations through accept, reject, cancel and failure, reading each peer's recorded callbacks
 * through await. The login test runs one app through token refusals, a repeat login, release and a
 * fresh initialize. Login succeeds only after initialize, and callbacks are counted across a whole
 * test, so each await asks for the running total.
 */
package io.agora.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import host.DartHost;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Agora RTM as Dart reaches it: two apps (two engines) on the stand-in RTM server. */
@RunWith(RobolectricTestRunner.class)
public class AgoraRtmPluginTest {
    /**
     * Channel names are these prefixes plus the method name; API carries calls into the plugin and
     * EV the callbacks the plugin sends back, which messages() records under the full name.
     */
    private static final String API = "dev.flutter.pigeon.agora_rtm.AgoraRtmHostApi.";
    private static final String EV = "dev.flutter.pigeon.agora_rtm.RtmCallEventHandler.";

    @Test
    public void invitationsReachThePeerAndItsAnswerComesBack() {
        DartHost alice = DartHost.launch();
        DartHost bob = DartHost.launch();
        for (DartHost app : new DartHost[] {alice, bob}) {
            assertEquals(List.of(true), app.send(API + "initialize", "app"));
        }
        assertEquals(List.of(true), alice.send(API + "login", "alice", ""));
        assertEquals(List.of(true), bob.send(API + "login", "bob", ""));

        assertEquals(List.of(true), alice.send(API + "sendCallInvite", "bob", "c1", "{\"k\":1}"));
        assertEquals(Arrays.asList("c1", "{\"k\":1,\"fromUid\":\"alice\",\"toUid\":\"bob\"}"),
                await(bob, "onReceiveNewInvitation", 1).get(0));
        // Accepting an id that was never sent returns false and the real id then succeeds; after
        // that the caller and the callee each get onInviteeAccepted with an empty response.
        assertEquals(List.of(false), bob.send(API + "acceptCallInvite", "other"));
        assertEquals(List.of(true), bob.send(API + "acceptCallInvite", "c1"));
        assertEquals(Arrays.asList("c1", ""), await(alice, "onInviteeAccepted", 1).get(0));
        assertEquals(Arrays.asList("c1", ""), await(bob, "onInviteeAccepted", 1).get(0));

        // Content with a nested object takes the user ids at its end only.
        alice.send(API + "sendCallInvite", "bob", "c2", "{\"caller\":{\"name\":\"A\"}}");
        // Read with get(1) because this is bob's second invitation, so await waits until two have
        // arrived.
        assertEquals(Arrays.asList("c2", "{\"caller\":{\"name\":\"A\"},\"fromUid\":\"alice\",\"toUid\":\"bob\"}"),
                await(bob, "onReceiveNewInvitation", 2).get(1));
        assertEquals(List.of(true), bob.send(API + "rejectCallInvite", "c2"));
        assertEquals(List.of("c2"), await(alice, "onInviteeRejected", 1).get(0));

        alice.send(API + "sendCallInvite", "bob", "c3", "{}");
        await(bob, "onReceiveNewInvitation", 3);
        assertEquals(List.of(true), alice.send(API + "cancelCallInvite", "c3"));
        assertEquals(List.of("c3"), await(bob, "onInvitationCancelled", 1).get(0));
        // Cancelling the same id a second time returns false, so a cancelled invitation is no
        // longer pending for the caller.
        assertEquals(List.of(false), alice.send(API + "cancelCallInvite", "c3"));
        // Accepting an invitation the caller cancelled fails.
        assertEquals(List.of(false), bob.send(API + "acceptCallInvite", "c3"));

        // A peer nobody is logged in as.
        assertEquals(List.of(true), alice.send(API + "sendCallInvite", "carol", "c4", "{}"));
        // The send itself still returns true; the failure reaches the caller only later, as
        // onInviteeFailed.
        assertEquals(List.of("c4"), await(alice, "onInviteeFailed", 1).get(0));

        assertEquals(List.of(true), bob.send(API + "logout"));
        // Logout returns true only while logged in; a second logout reports false.
        assertEquals(List.of(false), bob.send(API + "logout"));
        // Bob is offline now.
        alice.send(API + "sendCallInvite", "bob", "c5", "{}");
        assertEquals(List.of("c5"), await(alice, "onInviteeFailed", 2).get(1));
        for (DartHost app : new DartHost[] {alice, bob}) {
            assertEquals(List.of(true), app.send(API + "release"));
        }
    }

    @Test
    public void loginFollowsTheTokenAndLifecycleRules() {
        DartHost app = DartHost.launch();
        assertEquals(List.of(false), app.send(API + "login", "u", ""));
        app.send(API + "initialize", "app");
        // Not an AccessToken of this app: refused with 5, reported as an expired token.
        assertEquals(List.of(false), app.send(API + "login", "u", "006other"));
        await(app, "onTokenExpired", 1);
        // Expired: refused with 6.
        assertEquals(List.of(false), app.send(API + "login", "u", token("app", System.currentTimeMillis() / 1000 - 60)));
        await(app, "onTokenExpired", 2);
        assertEquals(List.of(true), app.send(API + "login", "u", ""));
        // The same user again does not reach the SDK, which would refuse a second login.
        assertEquals(List.of(true), app.send(API + "login", "u", ""));
        // While logged in as u, a login as a different user returns false.
        assertEquals(List.of(false), app.send(API + "login", "v", ""));

        assertEquals(List.of(true), app.send(API + "release"));
        // Release returns true even when the client was already released.
        assertEquals(List.of(true), app.send(API + "release"));
        assertEquals(List.of(false), app.send(API + "login", "u", ""));
        // A released client starts again, logged out.
        assertEquals(List.of(true), app.send(API + "initialize", "app"));
        assertEquals(List.of(true), app.send(API + "login", "u", ""));
        app.send(API + "release");
        // Only the two refused tokens raised onTokenExpired; the later successful logins and the
        // release added none.
        assertEquals(2, app.messages(EV + "onTokenExpired").size());
    }

    /** An AccessToken "006" + appId + base64(signature, crcs, message{salt, expire ts}); unsigned. */
    private static String token(String appId, long expireTs) {
        // Twenty-six bytes in little-endian order; the expiry goes in as the last int written, so
        // the caller passes seconds, here one minute in the past.
        ByteBuffer b = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 4).putInt(0).putInt(0).putInt(0).putShort((short) 8).putInt(7).putInt((int) expireTs);
        return "006" + appId + Base64.getEncoder().encodeToString(b.array());
    }

    /**
     * Waits until the app has recorded at least count callbacks named method, fails with the
     * method name if the wait ended short, and returns every recorded call of that method in
     * arrival order, so get(i) is the (i+1)-th such callback of the test.
     */
    private static List<Object> await(DartHost app, String method, int count) {
        app.waitFor(() -> app.messages(EV + method).size() >= count);
        assertTrue(method, app.messages(EV + method).size() >= count);
        return app.messages(EV + method);
    }
}
