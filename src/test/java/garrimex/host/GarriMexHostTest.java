/*
 * Exercises the help centre host API through a launched DartHost. initialize and showConversation
 * are sent without blocking through sendLater so their deferred replies can be watched. host.step
 * or host.advance runs the pending work, and drainEvents returns the activity launches recorded
 * since the last drain. The tests check that a conversation requested before initialisation is
 * held and answered after it. They also check that an initialisation that never completes fails
 * after 15 s, answering every waiting call with false.
 */
package garrimex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.cybelor.ai_help.bridge.GarriMexConversationRequest;
import com.cybelor.ai_help.bridge.GarriMexHostApiPigeonCodec;
import host.DartHost;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The help centre host API as Dart reaches it. */
@RunWith(RobolectricTestRunner.class)
public class GarriMexHostTest {
    private static final String API = "dev.flutter.pigeon.com.cream.ai_help.GarriMexHostApi.";
    private static final GarriMexHostApiPigeonCodec CODEC = new GarriMexHostApiPigeonCodec();
    private static final GarriMexConversationRequest ANN = new GarriMexConversationRequest("u1", "Ann", "en");

    @Test
    public void showConversationWaitsForInitializationThenOpensTheScreen() {
        DartHost host = DartHost.launch().codec(API, CODEC);
        AtomicReference<Object> early = sendLater(host, "showConversation", ANN);
        // One step with no initialisation yet leaves the early showConversation unanswered.
        host.step();
        assertNull(early.get());

        // initialize answers true; the next step releases the held request, which then also
        // answers true.
        assertEquals(List.of(true), host.send(API + "initialize"));
        host.step();
        assertEquals(List.of(true), early.get());
        List<String> shown = host.drainEvents();
        assertEquals(1, shown.size());
        // The started activity carries the request's user id, user name and language as extras.
        assertTrue(shown.get(0), shown.get(0).startsWith("activity started: net.garrimex.init.ConversationActivity"));
        assertTrue(shown.get(0), shown.get(0).contains("garrimex.userId=u1") && shown.get(0).contains("garrimex.userName=Ann")
                && shown.get(0).contains("garrimex.language=en"));

        // Once initialised, showConversation answers at once and starts the activity with the new
        // request's values.
        assertEquals(List.of(true), host.send(API + "showConversation",
                new GarriMexConversationRequest("u2", "Bo", "fr")));
        shown = host.drainEvents();
        assertTrue(shown.get(0), shown.get(0).contains("garrimex.userId=u2") && shown.get(0).contains("garrimex.language=fr"));
        // logout is a void call, so its success reply is a single null.
        assertEquals(Arrays.asList((Object) null), host.send(API + "logout"));
    }

    @Test
    public void initializationWithoutEventAnswersFalseAfterItsTimeout() {
        DartHost host = DartHost.launch().codec(API, CODEC);
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, initialisation waits for an event that never arrives.
        shadowOf(cm).setActiveNetworkInfo(null);
        AtomicReference<Object> init = sendLater(host, "initialize");
        AtomicReference<Object> show = sendLater(host, "showConversation", ANN);
        // At 14 999 ms there is still no reply; the extra 1 ms reaches 15 000 ms, where initialize
        // and the held showConversation both answer false.
        host.advance(14_999);
        assertNull(init.get());
        host.advance(1);
        assertEquals(List.of(false), init.get());
        assertEquals(List.of(false), show.get());
        assertTrue(host.drainEvents().isEmpty());

        // Online again: after the failure the next initialisation starts afresh.
        shadowOf(cm).setActiveNetworkInfo(online);
        // A failed attempt is not kept: once online, a new initialize answers true.
        assertEquals(List.of(true), host.send(API + "initialize"));
    }

    /** Sends without waiting; the reply, decoded, lands in the answer. */
    private static AtomicReference<Object> sendLater(DartHost host, String method, Object... args) {
        AtomicReference<Object> answer = new AtomicReference<>();
        ByteBuffer message = CODEC.encodeMessage(new ArrayList<>(Arrays.asList(args)));
        // The reply callback decodes with the same codec, so the answer stays null until the host
        // has run the handler.
        host.engine.getDartExecutor().handleMessageFromDart(API + method, message, r -> answer.set(CODEC.decodeMessage(r)));
        return answer;
    }
}
