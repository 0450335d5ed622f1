/*
 * Immutable value made only through the two get factories; it is Serializable so PreviewActivity
 * can pass it as an intent extra.
 */
package net.garrimex.ui.preview.data;

import java.io.Serializable;

/** What the preview screen shows: an image URL and its name. */
public final class PreviewInfo implements Serializable {
    private final String url;
    private final String name;

    private PreviewInfo(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public static PreviewInfo get(String url) {
        // Here the name is an empty string rather than null.
        return new PreviewInfo(url, "");
    }

    public static PreviewInfo get(String url, String name) {
        return new PreviewInfo(url, name);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
