/*
 * Hands out one random UUID string per install: it is made on the first request and read back from
 * private preferences after that.
 */
package net.garrimex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made once per install and kept in preferences. */
public final class DeviceUuidFactory {
    private static final String PREFS = "garrimex_device";
    private static final String KEY = "device_uuid";

    private DeviceUuidFactory() {
    }

    /**
     * Synchronized so two concurrent first calls in this process can't each create and store a
     * different id.
     */
    public static synchronized String id(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
