package net.garrimex.utils;

import android.content.Context;

import net.garrimex.config.GarriMexContext;

/** Resources of the help centre, found by name in the host app's package. */
public final class ResResolver {
    private ResResolver() {
    }

    private static int id(String name, String type) {
        Context context = GarriMexContext.getInstance().getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name) {
        return id(name, "layout");
    }

    public static int getViewId(String name) {
        return id(name, "id");
    }

    public static int getDrawableId(String name) {
        return id(name, "drawable");
    }

    /** The string, or "" when there is none by that name. */
    public static String getString(String name) {
        int id = id(name, "string");
        return id == 0 ? "" : GarriMexContext.getInstance().getContext().getString(id);
    }
}
