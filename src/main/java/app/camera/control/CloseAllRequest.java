/*
 * Close-all request that prints as RequestCloseAll and carries its own fresh ej.t_2 completion.
 */
package app.camera.control;

import app.camera.control.g2_2;

/** Request to close all cameras. */
public final class CloseAllRequest extends g2_2 {
    public final ej.t_2 completion = new ej.t_2();

    @Override public final String toString() { return "RequestCloseAll"; }
}
