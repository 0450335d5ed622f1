// Stand-in for Flutter's embedding (io.flutter.embedding.android.FlutterActivity): called members only.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import io.flutter.embedding.engine.FlutterEngine;
import java.lang.reflect.InvocationTargetException;

/**
 * An activity that runs a FlutterEngine. onCreate makes the engine (or takes the one the host gave
 * with provideEngineForNextLaunch), calls configureFlutterEngine (which registers the app's
 * plugins through io.flutter.plugins.GeneratedPluginRegistrant, when it exists), then attaches the
 * activity to the plugins. Its Lifecycle follows the activity's callbacks. onDestroy detaches the
 * plugins from the activity and destroys the engine it made (a provided one stays alive).
 * Host hook: provideEngineForNextLaunch.
 */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private static volatile FlutterEngine nextEngine;

    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    private FlutterEngine flutterEngine;
    private boolean ownsEngine;

    /** Host hook: the next FlutterActivity created uses engine, and leaves it alive when destroyed. */
    public static void provideEngineForNextLaunch(FlutterEngine engine) {
        nextEngine = engine;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /** Registers the app's plugins; subclasses add their own channels after calling super. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, flutterEngine);
        } catch (ClassNotFoundException e) {
            // The app has no generated registrant: no plugins to register.
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant.registerWith(FlutterEngine) unusable", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine provided = nextEngine;
        nextEngine = null;
        ownsEngine = provided == null;
        flutterEngine = provided != null ? provided : new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().attachToActivity(this, lifecycle);
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        if (flutterEngine != null) {
            flutterEngine.getPlugins().detachFromActivity();
            if (ownsEngine) {
                flutterEngine.destroy();
            }
            flutterEngine = null;
        }
        super.onDestroy();
    }
}
