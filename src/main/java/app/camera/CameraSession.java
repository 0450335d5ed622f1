/*
 * Combines the session lifecycle, CloseAware and AutoCloseable contracts into one type without
 * adding members.
 */
package app.camera;

import a0.CloseAware;

public interface CameraSession extends CameraSessionLifecycle, CloseAware, AutoCloseable {
}
