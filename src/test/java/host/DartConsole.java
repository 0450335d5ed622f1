/*
 * Runs a text script against the host in place of Dart. main passes its input paths to the single
 * JUnit test through a system property. run reads each input line by line and hands each command
 * to command(). After every line, flush prints the host's events, any new messages native code
 * sent to Dart, and any replies that have arrived for posted calls. The seen counter is threaded
 * through every input so each received message prints once, and posted counts calls still waiting
 * for a reply so that await can block on them.
 */
package host;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import io.flutter.plugin.common.MessageCodec;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Plays the Dart side: launches MainActivity under Robolectric and runs the calls of a file (or
 * standard input), one a line; see README for the commands. Prints each reply, every message that
 * native code sends to Dart, and what the Android host shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {})
public final class DartConsole {
    private static final PrintStream out = System.out;
    // Filled by the reply callbacks of post, which may run on another thread, so it is a
    // concurrent queue; flush drains and prints it.
    private static final java.util.Queue<String> lateReplies = new java.util.concurrent.ConcurrentLinkedQueue<>();
    // Posted calls without a reply yet. A reply that comes back during handleMessageFromDart
    // decrements first, so the count dips to -1 and the following increment brings it back to 0.
    private static final java.util.concurrent.atomic.AtomicInteger posted = new java.util.concurrent.atomic.AtomicInteger();

    public static void main(String[] args) {
        // JUnit runs the test method with no arguments, so the paths travel joined by the platform
        // path separator; with no arguments the input is "-", meaning standard input.
        System.setProperty("console.input", args.length > 0 ? String.join(java.io.File.pathSeparator, args) : "-");
        // The exit status is 0 only when run() passed. A failing command does not count, since its
        // error is caught and printed; a failure to open an input does.
        System.exit(JUnitCore.runClasses(DartConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        DartHost host = DartHost.launch();
        out.println("host: MainActivity started");
        // seen is how many entries of host.received have already been printed; this first flush
        // prints what startup produced.
        int seen = flush(host, 0);
        // Inputs are read in the order given, and seen carries over from one to the next.
        for (String input : System.getProperty("console.input", "-").split(java.io.File.pathSeparator)) {
            BufferedReader in = new BufferedReader(input.equals("-")
                    ? new InputStreamReader(System.in) : new FileReader(input));
            seen = run(host, in, seen);
        }
        out.println("host: destroying MainActivity (its onDestroy ends the process)");
        out.flush();
        host.controller.pause().stop().destroy();
    }

    private static int run(DartHost host, BufferedReader in, int seen) throws Exception {
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped and not echoed.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            try {
                command(host, line);
            } catch (Throwable error) {
                out.println("< error " + error);
            }
            seen = flush(host, seen);
        }
        return seen;
    }

    // Prints host events first, then Dart-bound messages from index seen onward, then queued late
    // replies; returns the new count of printed messages.
    private static int flush(DartHost host, int seen) {
        for (String event : host.drainEvents()) {
            out.println("host: " + event);
        }
        List<DartHost.Message> received = host.received;
        for (; seen < received.size(); seen++) {
            out.println("dart <- " + received.get(seen));
        }
        String reply;
        while ((reply = lateReplies.poll()) != null) {
            out.println(reply);
        }
        return seen;
    }

    private static void command(DartHost host, String line) throws Exception {
        // At most three parts: command, first argument, and the untouched rest. For example, "call
        // chan method {x}" gives words[1] = "chan" and rest = "method {x}".
        String[] words = line.split("\\s+", 3);
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "codec":
                host.codec(words[1], codec(rest.trim()));
                break;
            case "send":
                out.println("< " + Values.show(host.send(words[1], Values.parseAll(rest, true).toArray())));
                break;
            case "call": {
                // rest is the method name plus optional argument text; without it the call carries
                // null.
                String[] m = rest.split("\\s+", 2);
                Object args = m.length > 1 ? Values.parse(m[1], false) : null;
                out.println("< " + Values.show(host.call(words[1], m[0], args)));
                break;
            }
            case "listen":
                out.println("< " + Values.show(host.listen(words[1], rest.isEmpty() ? null : Values.parse(rest, false))));
                break;
            case "view": {
                String[] m = rest.split("\\s+", 2);
                Object args = m.length > 1 ? Values.parse(m[1], false) : null;
                Object view = host.engine.getPlatformViewRegistry()
                        .createView(host.controller.get(), words[1], Integer.parseInt(m[0]), args).getView();
                host.step();
                out.println("< view " + m[0] + ": " + view);
                break;
            }
            case "idle":
                // Without a number, idle advances the host by 0.
                host.advance(words.length > 1 ? Long.parseLong(words[1]) : 0);
                break;
            case "grant":
                // Every word after "grant" is taken as a permission name, so several can be
                // granted on one line.
                Shadows.shadowOf(host.app).grantPermissions(Arrays.copyOfRange(line.split("\\s+"), 1, line.split("\\s+").length));
                break;
            case "intent": {
                Intent intent = new Intent(words[1]).setComponent(
                        new ComponentName(host.app, host.controller.get().getClass()));
                intent.putExtras(extras(rest));
                host.newIntent(intent);
                break;
            }
            case "fire":
                // The second number is optional and is passed as -1 when absent.
                host.fire(Integer.parseInt(words[1]), rest.isEmpty() ? -1 : Integer.parseInt(rest.trim()));
                break;
            case "push":
                // Drops the four letters of "push" and parses everything after as key=value pairs,
                // so words[1] is not used here.
                push(host, pairs(line.substring(4).trim()));
                break;
            case "token":
                token(host, words[1]);
                break;
            case "post": {
                // Sends without waiting; the reply prints when it comes (idle lets time pass).
                String channel = words[1];
                MessageCodec<Object> codec = host.codecFor(channel);
                host.engine.getDartExecutor().handleMessageFromDart(channel,
                        codec.encodeMessage(new java.util.ArrayList<>(Values.parseAll(rest, true))),
                        bytes -> {
                            // The label is the channel text after its last dot, e.g. "a.Api.ping"
                            // prints as "(ping)"; a null reply prints as null.
                            lateReplies.add("< (" + channel.substring(channel.lastIndexOf('.') + 1) + ") "
                                    + Values.show(bytes == null ? null : codec.decodeMessage(bytes)));
                            posted.decrementAndGet();
                        });
                posted.incrementAndGet();
                host.step();
                break;
            }
            case "await": {
                // Until every posted call has its reply.
                host.waitFor(() -> posted.get() == 0);
                break;
            }
            case "device":
                device(host, words[1], rest);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** key=value pairs; a value in quotes may hold spaces. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new HashMap<>();
        // A key is word characters; a value is either quoted text or a run of non-spaces. For a=1
        // b="x y" this gives a = "1" and b = "x y". A repeated key keeps its last value.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S*)").matcher(text);
        while (m.find()) {
            String v = m.group(2);
            // Only the surrounding quotes are removed; a quoted value cannot itself contain a
            // quote.
            map.put(m.group(1), v.startsWith("\"") ? v.substring(1, v.length() - 1) : v);
        }
        return map;
    }

    private static Bundle extras(String text) {
        Bundle b = new Bundle();
        for (Map.Entry<String, String> e : pairs(text).entrySet()) {
            b.putString(e.getKey(), e.getValue());
        }
        return b;
    }

    /**
     * An event on the device side of a stand-in (camera error, an RTC engine publishing):
     * device <class> <method> [args]. A static method is called as it is; an instance method is
     * called on the object the class's static getEngine() returns.
     */
    private static void device(DartHost host, String className, String rest) throws Exception {
        String[] m = rest.trim().split("\\s+", 2);
        // With no argument text the method must take no parameters.
        List<Object> args = m.length > 1 ? Values.parseAll(m[1], false) : new java.util.ArrayList<>();
        Class<?> cls = Class.forName(className);
        // Methods are matched by name and argument count only. Overloads with the same count go to
        // whichever getMethods lists first, and that order is unspecified.
        for (Method method : cls.getMethods()) {
            if (!method.getName().equals(m[0]) || method.getParameterCount() != args.size()) {
                continue;
            }
            boolean isStatic = java.lang.reflect.Modifier.isStatic(method.getModifiers());
            // An instance method needs a public static getEngine() on the class; without one
            // getMethod throws and the line prints as an error.
            Object target = isStatic ? null : cls.getMethod("getEngine").invoke(null);
            Object result = method.invoke(target, args.toArray());
            out.println("< " + Values.show(result));
            host.step();
            return;
        }
        throw new IllegalArgumentException("no method " + m[0] + " with " + args.size() + " arguments");
    }

    /** Hands a push message with this data to the app, as Google Play services does. */
    public static void push(DartHost host, Map<String, String> data) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Each pair becomes a string extra of the intent.
        data.forEach(intent::putExtra);
        deliver(host, intent);
    }

    /** Hands a new registration token to the app, as the messaging client does. */
    public static void token(DartHost host, String token) throws Exception {
        deliver(host, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    /**
     * Passes the intent to the messaging client's broadcast processor, which queues it and starts
     * the app's messaging service; as a high-priority message it is started, not bound. Waits until
     * the service, which handles it on its own thread, has stopped itself (20 s at most).
     */
    private static void deliver(DartHost host, Intent intent) throws Exception {
        // Only events logged after this index count, so a stop from an earlier delivery does not
        // end the wait early.
        int from = host.events.size();
        new FcmBroadcastProcessor(host.app).process(intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND));
        String stopped = "service stopped itself: com.cybelor.live.fcm.GoogleFCMMsgService";
        host.waitFor(() -> host.events.subList(from, host.events.size()).contains(stopped));
    }

    private static MessageCodec<?> codec(String name) throws Exception {
        Class<?> cls = Class.forName(name);
        try {
            // A class with a static INSTANCE field, as a Kotlin object has, is used through that
            // field. Otherwise a private no-argument constructor is made accessible and called.
            return (MessageCodec<?>) cls.getDeclaredField("INSTANCE").get(null);
        } catch (NoSuchFieldException notObject) {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return (MessageCodec<?>) c.newInstance();
        }
    }
}
