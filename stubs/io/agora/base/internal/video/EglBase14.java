// Stand-in for the Agora base SDK (io.agora.base.internal.video.EglBase14): wraps an EGL14 context.
package io.agora.base.internal.video;

import android.opengl.EGLContext;

public interface EglBase14 extends EglBase {
    class Context implements EglBase.Context {
        final EGLContext egl14Context;

        public Context(EGLContext eglContext) {
            this.egl14Context = eglContext;
        }
    }
}
