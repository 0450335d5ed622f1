package net.garrimex.example;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

import javax.annotation.Priority;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;

/**
 * Robolectric's native runtime copies its fonts from the resource "fonts/"; the build's own package
 * "fonts" (target/classes/fonts) comes first on the class path and holds none. This loader lets the
 * runtime see the "fonts/" of its own archive, so NATIVE graphics (the example's picture) can draw text.
 */
@Priority(1)
public class NativeFontsLoader extends DefaultNativeRuntimeLoader {
    @Override
    public synchronized void ensureLoaded() {
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        ClassLoader base = previous != null ? previous : NativeFontsLoader.class.getClassLoader();
        thread.setContextClassLoader(new ClassLoader(base) {
            @Override
            public URL getResource(String name) {
                if (name.startsWith("fonts")) {
                    try {
                        Enumeration<URL> urls = base.getResources(name);
                        while (urls.hasMoreElements()) {
                            URL url = urls.nextElement();
                            if ("jar".equals(url.getProtocol())) {
                                return url;
                            }
                        }
                    } catch (IOException ignored) {
                    }
                }
                return base.getResource(name);
            }
        });
        try {
            super.ensureLoaded();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
