package com.evvemex.beauty;

/**
 * Shared access point for video-frame callback / renderer lifecycle hooks consumed by the beauty plugin.
 */
public interface FaceBeautyFrameSource {

    void setVideoFrameCallback(ri.l_2 callback);

    void setRendererLifecycleCallbacks(ri.l_2 onAttached,
                                       ri.l_2 onDetached);

    /**
     * Returns a boolean, so callers can see when posting did not happen.
     */
    boolean postToRender(ri.a_2 action);

    long rendererEpoch();
}
