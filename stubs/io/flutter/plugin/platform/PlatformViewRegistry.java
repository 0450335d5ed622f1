// Stand-in for Flutter's embedding (io.flutter.plugin.platform.PlatformViewRegistry): called members only.
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.MessageCodec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view factories of one engine, by view type, and the views made from them, by id.
 * Host hooks: createView (as Dart's "create" would) and disposeView.
 */
public final class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    /** False when viewTypeId already has a factory (the first one stays). */
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /**
     * Host hook: makes view viewId of type viewTypeId. args go through the factory's codec (encoded
     * and decoded) as they would come from Dart; null stays null.
     */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory;
        synchronized (this) {
            factory = factories.get(viewTypeId);
            if (factory == null) {
                throw new IllegalStateException("No factory registered for view type " + viewTypeId);
            }
            if (views.containsKey(viewId)) {
                throw new IllegalStateException("View id " + viewId + " is already in use");
            }
        }
        MessageCodec<Object> codec = factory.getCreateArgsCodec();
        Object decoded = args == null || codec == null ? args : codec.decodeMessage(codec.encodeMessage(args));
        PlatformView view = factory.create(context, viewId, decoded);
        synchronized (this) {
            views.put(viewId, view);
        }
        return view;
    }

    /** The view viewId made by createView; null when there is none (plugin stand-ins look views up). */
    public synchronized PlatformView getView(int viewId) {
        return views.get(viewId);
    }

    /** Host hook: disposes view viewId; false when there is none. */
    public boolean disposeView(int viewId) {
        PlatformView view;
        synchronized (this) {
            view = views.remove(viewId);
        }
        if (view == null) {
            return false;
        }
        view.dispose();
        return true;
    }

    /** Disposes every view (the engine is going away). */
    public void disposeAll() {
        List<Integer> ids;
        synchronized (this) {
            ids = new ArrayList<>(views.keySet());
        }
        for (int id : ids) {
            disposeView(id);
        }
    }
}
