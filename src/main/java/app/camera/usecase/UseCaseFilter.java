/*
 * Predicate over a CameraState, with a shared Marker constant built from 16.
 */
package app.camera.usecase;

import camera.CameraState;

import markers.Marker;

public interface UseCaseFilter {
    Marker MARKER = new Marker(16);

    boolean isApplicable(CameraState cameraState);
}
