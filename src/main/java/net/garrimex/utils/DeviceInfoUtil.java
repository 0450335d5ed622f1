/*
 * One shared instance reports the SIM's country code through the telephony service, reached via
 * the context that GarriMexContext holds.
 */
package net.garrimex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import net.garrimex.config.GarriMexContext;

public final class DeviceInfoUtil {
    private static final DeviceInfoUtil INSTANCE = new DeviceInfoUtil();

    private DeviceInfoUtil() {
    }

    public static DeviceInfoUtil getInstance() {
        return INSTANCE;
    }

    /** Country of the SIM, "" without one. */
    public String getSimCountryIso() {
        Context context = GarriMexContext.getInstance().getContext();
        // A missing context or telephony service falls through to null here and then to "", so
        // callers never get null.
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        return iso != null ? iso : "";
    }
}
