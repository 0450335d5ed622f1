/*
 * Groups the graph factory, two adapters and the lazily created result that LazyProvider reads,
 * all in final fields. Equality and hashing use only the two adapters, so configs with different
 * factories or lazy results still compare equal and hash alike.
 */
package app.camera4;

import ri.l_2;

import app.support.g0_2;
import app.support.p0_2;

public final class UseCaseCameraConfig {

    public final l_2 cameraGraphFactory;

    public final g0_2 graphStateToCameraStateAdapter;

    public final p0_2 sessionConfigAdapter;

    public final di.h_2 lazyCreationResult;

    public UseCaseCameraConfig(l_2 cameraGraphFactory, g0_2 graphStateToCameraState, p0_2 sessionConfigAdapter, di.h_2 lazyCreationResult) {
        // A null cameraGraphFactory fails here with a NullPointerException. The adapters are not
        // checked, yet equals and hashCode call methods on both.
        cameraGraphFactory.getClass();

        this.cameraGraphFactory = cameraGraphFactory;

        this.graphStateToCameraStateAdapter = graphStateToCameraState;

        this.sessionConfigAdapter = sessionConfigAdapter;

        this.lazyCreationResult = lazyCreationResult;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            Class otherClass = other != null ? other.getClass() : null;

            if (UseCaseCameraConfig.class.equals(otherClass)) {
                UseCaseCameraConfig that = (UseCaseCameraConfig) other;

                if (sessionConfigAdapter.equals(that.sessionConfigAdapter) && graphStateToCameraStateAdapter.equals(that.graphStateToCameraStateAdapter)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Example: adapter hashes 2 and 3 give (2 * 31 + 3) * 31 = 2015.
        int result = this.sessionConfigAdapter.hashCode() * 31;
        return (result + this.graphStateToCameraStateAdapter.hashCode()) * 31;
    }

    @Override
    public final String toString() {
        // sessionProcessor is printed as a fixed null; no field backs it.
        return "UseCaseCameraConfig(cameraGraphFactory=" + cameraGraphFactory + ", graphStateToCameraStateAdapter=" + graphStateToCameraStateAdapter
                + ", sessionConfigAdapter=" + sessionConfigAdapter + ", sessionProcessor=null, lazyCreationResult=" + lazyCreationResult + ")";
    }
}
