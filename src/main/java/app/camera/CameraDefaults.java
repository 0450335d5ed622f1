/*
 * Holds one static value, built once at class load by passing 0 to a factory.
 */
package app.camera;

import fe.i9_2;

public abstract class CameraDefaults {

    public static final dj.b_2 sharedState = i9_2.b(0);

}
