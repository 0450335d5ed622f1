// Stand-in for Flutter's embedding (io.flutter.view.TextureRegistry): called members only.
package io.flutter.view;

import android.graphics.SurfaceTexture;

/** Textures native code draws into and Flutter shows, by id. */
public interface TextureRegistry {
    SurfaceTextureEntry createSurfaceTexture();

    interface SurfaceTextureEntry {
        SurfaceTexture surfaceTexture();

        long id();

        /** Releases the SurfaceTexture and frees the id; later calls do nothing. */
        void release();
    }
}
