package net.garrimex.data.localize.util;

import java.io.File;

import net.garrimex.config.GarriMexContext;

/** Where the downloaded config files of each kind are kept. */
public final class LocalizeUtil {
    private LocalizeUtil() {
    }

    /** <filesDir>/GarriMex/localize/<type>.json */
    public static String getFileLocation(int type) {
        File dir = new File(GarriMexContext.getInstance().getContext().getFilesDir(), "GarriMex/localize");
        return new File(dir, type + ".json").getAbsolutePath();
    }
}
