/*
 * Supplies one of two values from a UseCaseCameraConfig's lazily created result. Kind 0 passes its
 * a field to cameraGraphFactory and returns the built graph; any other kind returns its b field.
 */
package app.camera4;

public final class LazyProvider implements ci.a_2 {

    public final int kind;

    public final UseCaseCameraConfig source;

    public LazyProvider(UseCaseCameraConfig config, int kind) {
        this.kind = kind;
        this.source = config;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0: {
                UseCaseCameraConfig config = source;
                x.g_2 props = (x.g_2) config.lazyCreationResult.getValue();
                return (e0.b_2) config.cameraGraphFactory.invoke(props.a);
            }
            default: {
                return ((x.g_2) source.lazyCreationResult.getValue()).b;
            }
        }
    }
}
