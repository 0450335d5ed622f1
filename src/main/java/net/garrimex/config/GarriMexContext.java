package net.garrimex.config;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/** Holds the application context the help centre works in. */
public final class GarriMexContext {
    private static final GarriMexContext INSTANCE = new GarriMexContext();
    private Context context;

    private GarriMexContext() {
    }

    public static GarriMexContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /** A context whose resources use the given language tag; the context itself when none. */
    public static Context createContextWithLocale(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        return context.createConfigurationContext(config);
    }
}
