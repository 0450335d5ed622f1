package host;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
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

    public static void main(String[] args) {
        System.setProperty("console.input", args.length > 0 ? String.join(java.io.File.pathSeparator, args) : "-");
        System.exit(JUnitCore.runClasses(DartConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        DartHost host = DartHost.launch();
        out.println("host: MainActivity started");
        int seen = flush(host, 0);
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

    private static int flush(DartHost host, int seen) {
        for (String event : host.drainEvents()) {
            out.println("host: " + event);
        }
        List<DartHost.Message> received = host.received;
        for (; seen < received.size(); seen++) {
            out.println("dart <- " + received.get(seen));
        }
        return seen;
    }

    private static void command(DartHost host, String line) throws Exception {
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
                host.advance(words.length > 1 ? Long.parseLong(words[1]) : 0);
                break;
            case "grant":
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
                host.fire(Integer.parseInt(words[1]), rest.isEmpty() ? -1 : Integer.parseInt(rest.trim()));
                break;
            case "push":
                push(host, line.substring(4).trim());
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** key=value pairs; a value in quotes may hold spaces. */
    private static Map<String, String> pairs(String text) {
        Map<String, String> map = new HashMap<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S*)").matcher(text);
        while (m.find()) {
            String v = m.group(2);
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

    /** Hands a push message with these data keys to the app's messaging service. */
    private static void push(DartHost host, String text) throws Exception {
        Class<?> messageClass = Class.forName("com.google.firebase.messaging.RemoteMessage");
        Constructor<?> make = messageClass.getConstructor(Map.class);
        Object message = make.newInstance(pairs(text));
        Service service = host.startService(new Intent().setComponent(
                new ComponentName(host.app, "com.cybelor.live.fcm.GoogleFCMMsgService")));
        Method received = service.getClass().getMethod("onMessageReceived", messageClass);
        received.invoke(service, message);
        host.advance(0);
    }

    private static MessageCodec<?> codec(String name) throws Exception {
        Class<?> cls = Class.forName(name);
        try {
            return (MessageCodec<?>) cls.getDeclaredField("INSTANCE").get(null);
        } catch (NoSuchFieldException notObject) {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return (MessageCodec<?>) c.newInstance();
        }
    }
}
