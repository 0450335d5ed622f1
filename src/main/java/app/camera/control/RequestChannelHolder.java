/*
 * Holds one nj.c_2 channel, created with the holder and never replaced.
 */
package app.camera.control;

public final class RequestChannelHolder {
    public final nj.c_2 channel = new nj.c_2();
}
