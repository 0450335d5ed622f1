package com.evvemex.beauty;

import com.faceunity.core.entity.FURenderOutputData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Shared access point for video-frame callback / renderer lifecycle hooks consumed by the beauty plugin.
 */
public interface FaceBeautyFrameSource {

    void setVideoFrameCallback(Function1<? super FURenderOutputData, Unit> callback);

    void setRendererLifecycleCallbacks(Function1<? super Long, Unit> onAttached,
                                       Function1<? super Long, Unit> onDetached);

    /**
     * Returns a boolean, so callers can see when posting did not happen.
     */
    boolean postToRender(Function0<Unit> action);

    long rendererEpoch();
}
