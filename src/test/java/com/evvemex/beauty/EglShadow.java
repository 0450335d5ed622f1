// Stand-in (test-scope Robolectric shadow) for android.opengl.EGL14: live NO_* and current handles.
package com.evvemex.beauty;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.lang.reflect.Constructor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * EGL under Robolectric for the beauty renderer and recorder: Robolectric's own shadow fakes the
 * EGL calls but leaves EGL_NO_CONTEXT/DISPLAY/SURFACE null (their native class init never runs),
 * and has no current display or surface. This sets the NO_* handles to handle 0, as EGL does, and
 * answers the current display and surfaces with live handles.
 */
@Implements(EGL14.class)
public class EglShadow extends ShadowEGL14 {
    @Implementation
    protected static void _nativeClassInit() {
        EGL14.EGL_NO_CONTEXT = handle(EGLContext.class, 0L);
        EGL14.EGL_NO_DISPLAY = handle(EGLDisplay.class, 0L);
        EGL14.EGL_NO_SURFACE = handle(EGLSurface.class, 0L);
    }

    @Implementation
    protected static EGLDisplay eglGetCurrentDisplay() {
        return handle(EGLDisplay.class, 1L);
    }

    @Implementation
    protected static EGLSurface eglGetCurrentSurface(int readdraw) {
        return handle(EGLSurface.class, 1L);
    }

    private static <T> T handle(Class<T> type, long value) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor(long.class);
            constructor.setAccessible(true);
            return constructor.newInstance(value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
