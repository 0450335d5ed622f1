/*
 * Holds one lock object that callers can synchronize on.
 */
package app.camera;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class SyncState {

    public final Object lock = new Object();

    public SyncState() {
        new LinkedHashMap<>();
        new LinkedHashSet<>();
    }

}
