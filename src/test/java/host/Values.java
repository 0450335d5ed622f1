package host;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The console's value literals: null, true, false, 12 (a Long, as pigeon's Dart side sends ints;
 * 12i an Integer, as a MethodChannel sends small ints), 1.5, "text", [a, b], {k: v},
 * @pkg.DataClass[fields...] (built with the class's fromList, or its constructor), #pkg.Enum.NAME.
 */
final class Values {
    private final String text;
    private final boolean intsAsLong;
    private int at;

    private Values(String text, boolean intsAsLong) {
        this.text = text;
        this.intsAsLong = intsAsLong;
    }

    static Object parse(String text, boolean intsAsLong) {
        Values p = new Values(text, intsAsLong);
        Object v = p.value();
        p.blank();
        if (p.at != text.length()) {
            throw new IllegalArgumentException("unexpected text at " + p.at + ": " + text.substring(p.at));
        }
        return v;
    }

    /** Parses the rest of a line as a list of values separated by commas. */
    static List<Object> parseAll(String text, boolean intsAsLong) {
        Object v = parse("[" + text + "]", intsAsLong);
        return castList(v);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object v) {
        return (List<Object>) v;
    }

    private void blank() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }

    private boolean eat(char c) {
        blank();
        if (at < text.length() && text.charAt(at) == c) {
            at++;
            return true;
        }
        return false;
    }

    private Object value() {
        blank();
        char c = text.charAt(at);
        if (c == '"') {
            return string();
        }
        if (c == '[') {
            at++;
            return list(']');
        }
        if (c == '{') {
            at++;
            Map<Object, Object> map = new LinkedHashMap<>();
            while (!eat('}')) {
                Object key = value();
                if (!eat(':')) {
                    throw new IllegalArgumentException("':' expected at " + at);
                }
                map.put(key, value());
                eat(',');
            }
            return map;
        }
        if (c == '@') {
            at++;
            String name = word();
            if (!eat('[')) {
                throw new IllegalArgumentException("'[' expected after @" + name);
            }
            return dataClass(name, list(']'));
        }
        if (c == '#') {
            at++;
            String name = word();
            int dot = name.lastIndexOf('.');
            return enumConstant(name.substring(0, dot), name.substring(dot + 1));
        }
        String w = word();
        switch (w) {
            case "null":
                return null;
            case "true":
                return true;
            case "false":
                return false;
            default:
                if (w.endsWith("i")) {
                    return Integer.parseInt(w.substring(0, w.length() - 1));
                }
                if (w.endsWith("L")) {
                    return Long.parseLong(w.substring(0, w.length() - 1));
                }
                if (w.contains(".") || w.contains("e")) {
                    return Double.parseDouble(w);
                }
                long n = Long.parseLong(w);
                return intsAsLong || n != (int) n ? (Object) n : (Object) (int) n;
        }
    }

    private List<Object> list(char end) {
        List<Object> list = new ArrayList<>();
        while (!eat(end)) {
            list.add(value());
            eat(',');
        }
        return list;
    }

    private String word() {
        blank();
        int start = at;
        while (at < text.length() && "[]{}:,\" ".indexOf(text.charAt(at)) < 0) {
            at++;
        }
        if (start == at) {
            throw new IllegalArgumentException("value expected at " + at);
        }
        return text.substring(start, at);
    }

    private String string() {
        StringBuilder s = new StringBuilder();
        at++;
        while (text.charAt(at) != '"') {
            char c = text.charAt(at++);
            if (c == '\\') {
                c = text.charAt(at++);
                c = c == 'n' ? '\n' : c;
            }
            s.append(c);
        }
        at++;
        return s.toString();
    }

    private static Object dataClass(String name, List<Object> fields) {
        try {
            Class<?> cls = Class.forName(name);
            try {
                Object companion = cls.getField("Companion").get(null);
                return companion.getClass().getMethod("fromList", List.class).invoke(companion, fields);
            } catch (NoSuchFieldException javaClass) {
                try {
                    return cls.getMethod("fromList", List.class).invoke(null, fields);
                } catch (NoSuchMethodException noFromList) {
                    // A class without fromList is built with the constructor that takes its fields.
                    for (java.lang.reflect.Constructor<?> c : cls.getConstructors()) {
                        if (c.getParameterCount() == fields.size()) {
                            return c.newInstance(fields.toArray());
                        }
                    }
                    throw noFromList;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot build @" + name + ": " + e, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(String cls, String constant) {
        try {
            return Enum.valueOf((Class) Class.forName(cls), constant);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no enum " + cls, e);
        }
    }

    /** Prints a value: pigeon data classes as Name[fields], byte arrays by size. */
    static String show(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof String) {
            // A stack trace prints as its first line.
            String text = (String) v;
            return '"' + (text.contains("\n") ? text.substring(0, text.indexOf('\n')) + " ..." : text) + '"';
        }
        if (v instanceof byte[]) {
            return "bytes(" + ((byte[]) v).length + ")";
        }
        if (v instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                s.append(s.length() > 1 ? ", " : "").append(show(o));
            }
            return s.append(']').toString();
        }
        if (v instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                s.append(s.length() > 1 ? ", " : "").append(show(e.getKey())).append(": ").append(show(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (v instanceof Enum) {
            return v.getClass().getSimpleName() + "." + ((Enum<?>) v).name();
        }
        if (v instanceof Throwable) {
            return "error " + v;
        }
        try {
            Method toList = v.getClass().getMethod("toList");
            return v.getClass().getSimpleName() + show(toList.invoke(v));
        } catch (ReflectiveOperationException notPigeon) {
            return String.valueOf(v);
        }
    }
}
