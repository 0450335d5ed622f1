/*
 * Gives access to the single DownloaderSerializer instance through a serializer accessor.
 */
package app.download;

public final class Companion {
    public final pj.a_2 serializer() {
        return DownloaderSerializer.INSTANCE;
    }
}
