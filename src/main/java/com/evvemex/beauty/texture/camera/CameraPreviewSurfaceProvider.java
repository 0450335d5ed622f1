package com.evvemex.beauty.texture.camera;

import android.graphics.Rect;
import android.util.Size;

import functions.BiValueFunction;
import functions.Function1;

import java.util.Objects;
import java.util.concurrent.Executor;

import preview.PreviewSurfaceRequest;
import preview.SurfaceProvider;
import preview.SurfaceTransformInfoImpl;

/**
 * Hands out camera preview surfaces for one generation. Requests and callbacks from a generation
 * that is no longer current are declined or dropped.
 */
public final class CameraPreviewSurfaceProvider implements SurfaceProvider {
    private final long generation;
    private final Executor callbackExecutor;
    private final Function1 isGenerationCurrent;     // 决定某次请求或回调是否仍属于当前预览会话。
    private final BiValueFunction onRequestSurface;
    private final BiValueFunction onTransformationInfo;
    private final Function1 onSurfaceUnavailable;

    /**
     * Incremented on each request. Transform updates from an earlier request are ignored once a
     * newer request arrives.
     */
    private long requestSequence;

    public CameraPreviewSurfaceProvider(
            long generation,
            Executor callbackExecutor,
            Function1 isGenerationCurrent,
            BiValueFunction onRequestSurface,
            BiValueFunction onTransformationInfo,
            Function1 onSurfaceUnavailable) {
        this.generation = generation;
        this.callbackExecutor = Objects.requireNonNull(callbackExecutor);
        this.isGenerationCurrent = Objects.requireNonNull(isGenerationCurrent);
        this.onRequestSurface = Objects.requireNonNull(onRequestSurface);
        this.onTransformationInfo = Objects.requireNonNull(onTransformationInfo);
        this.onSurfaceUnavailable = Objects.requireNonNull(onSurfaceUnavailable);
    }

    @Override
    public void onSurfaceRequested(PreviewSurfaceRequest request) {
        Objects.requireNonNull(request);

        long currentRequestSequence = ++requestSequence;
        // 监听相机侧坐标变换信息，把旋转角和裁剪区域转发给 onTransformationInfo。
        request.setTransformListener(
                callbackExecutor, transformationInfo -> {
                    // Drop updates from a superseded request or from a generation that is no
                    // longer current.
                    if (currentRequestSequence != requestSequence
                            || !(Boolean) isGenerationCurrent.invoke(generation)) {
                        return;
                    }

                    // Copies cropRect so that later changes to the transform info cannot alter the
                    // forwarded rectangle.
                    onTransformationInfo.invoke(
                            new CameraTextureTransform(
                                    ((SurfaceTransformInfoImpl) transformationInfo).rotationDegrees,
                                    new Rect(((SurfaceTransformInfoImpl) transformationInfo).cropRect)),
                            generation);
                }
        );
        // For a stale generation, decline without asking for a surface.
        if (!(Boolean) isGenerationCurrent.invoke(generation)) {
            request.declineSurface();
            return;
        }

        Size resolution = request.resolution;
        Objects.requireNonNull(resolution);
        CameraSurfaceLease lease = (CameraSurfaceLease) onRequestSurface.invoke(resolution, generation);
        // No surface is available, so decline. Report it only if this is still the latest request
        // and its generation is current.
        if (lease == null) {
            request.declineSurface();

            if (currentRequestSequence == requestSequence
                    && (Boolean) isGenerationCurrent.invoke(generation)) {
                onSurfaceUnavailable.invoke(generation);
            }
            return;
        }

        // The generation may have changed during onRequestSurface. Release the lease before
        // declining so it is not leaked.
        if (!(Boolean) isGenerationCurrent.invoke(generation)) {
            lease.release();
            request.declineSurface();
            return;
        }

        // 相机用完 Surface 后释放租约。
        request.provideSurface(
                lease.getSurface(), callbackExecutor, result -> {
                    // The lease ignores repeated release calls, so this is safe to run after any
                    // result.
                    lease.release();
                }
        );
    }
}
