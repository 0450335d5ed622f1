// Stand-in for Flutter's embedding (io.flutter.embedding.engine.FlutterEngine): called members only.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.TextureRegistry;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One engine: its messenger (DartExecutor, where the host plays Dart), its plugins, its platform
 * views (getPlatformViewRegistry, a host hook) and its textures (real SurfaceTextures).
 */
public final class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final Textures textures = new Textures();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        Context application = context.getApplicationContext();
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                application != null ? application : context, dartExecutor, textures, platformViewRegistry));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /** Host hook: where plugins registered their view factories; creates views by type and id. */
    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** Detaches every plugin, disposes the views and releases the textures left. */
    public void destroy() {
        plugins.removeAll();
        platformViewRegistry.disposeAll();
        textures.releaseAll();
    }

    /** SurfaceTextures in detached mode, ids from 0 up. */
    private static final class Textures implements TextureRegistry {
        private final AtomicLong nextId = new AtomicLong();
        private final Map<Long, Entry> entries = new ConcurrentHashMap<>();

        @Override
        public SurfaceTextureEntry createSurfaceTexture() {
            Entry entry = new Entry(nextId.getAndIncrement(), new SurfaceTexture(false));
            entries.put(entry.id, entry);
            return entry;
        }

        void releaseAll() {
            for (Entry entry : new ArrayList<>(entries.values())) {
                entry.release();
            }
        }

        private final class Entry implements SurfaceTextureEntry {
            private final long id;
            private final SurfaceTexture surfaceTexture;
            private boolean released;

            Entry(long id, SurfaceTexture surfaceTexture) {
                this.id = id;
                this.surfaceTexture = surfaceTexture;
            }

            @Override
            public SurfaceTexture surfaceTexture() {
                return surfaceTexture;
            }

            @Override
            public long id() {
                return id;
            }

            @Override
            public synchronized void release() {
                if (released) {
                    return;
                }
                released = true;
                entries.remove(id);
                surfaceTexture.release();
            }
        }
    }
}
