/*
 * Wraps org.json so callers get an empty JSONObject, an empty JSONArray, "" or a fallback number
 * wherever parsing fails or a key is missing. put swallows JSONException instead of throwing.
 */
package net.garrimex.core.net.json;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSON access that gives empty values instead of throwing. */
public final class JsonHelper {
    private JsonHelper() {
    }

    public static JSONObject getJsonObject() {
        return new JSONObject();
    }

    /** An empty object when the text is not a JSON object. */
    public static JSONObject getJsonObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * A null object, a missing key or a non-object value gives a new empty object. That object is
     * not attached to object, so writing to it does not change object.
     */
    public static JSONObject getJsonObject(JSONObject object, String key) {
        JSONObject value = object == null ? null : object.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    public static JSONArray getJsonArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    /**
     * Same rule for arrays: the result is a fresh empty array unless the value under key is a
     * JSONArray.
     */
    public static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray value = object == null ? null : object.optJSONArray(key);
        return value != null ? value : new JSONArray();
    }

    public static String optString(JSONObject object, String key) {
        return object == null ? "" : object.optString(key, "");
    }

    /**
     * Present keys go through optLong, so 3.9 gives 3 and non-numeric text gives fallback; the
     * result is a boxed Long.
     */
    public static Number opt(JSONObject object, String key, long fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        return object.optLong(key, fallback);
    }

    public static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // a null key or a non-finite number is left out
        }
    }

    /**
     * Only the top level is copied: nested objects and arrays are shared with source, and a null
     * source throws NullPointerException.
     */
    public static JSONObject shallowCopy(JSONObject source) {
        JSONObject copy = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(copy, key, source.opt(key));
        }
        return copy;
    }
}
