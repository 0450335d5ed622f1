/*
 * Answers CameraX preview surface requests with surfaces leased from the caller, all tagged with
 * the preview session's generation. Each request is checked against isGenerationCurrent before and
 * after leasing, so a stale session declines the request and hands any lease back. A per-request
 * sequence number lets only the newest request forward transformation info or report a missing
 * surface. A leased surface is released once the camera reports it is done with it.
 */
package com.evvemex.beauty.texture.camera;

import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class CameraPreviewSurfaceProvider implements Preview.SurfaceProvider {
    private final long generation;
    private final Executor callbackExecutor;
    private final Function1<? super Long, Boolean> isGenerationCurrent;     // 决定某次请求或回调是否仍属于当前预览会话。
    private final Function2<? super Size, ? super Long, CameraSurfaceLease> onRequestSurface;
    private final Function2<? super CameraTextureTransform, ? super Long, Unit> onTransformationInfo;
    private final Function1<? super Long, Unit> onSurfaceUnavailable;

    /**
     * Incremented on each request; the callbacks compare their captured value with it to ignore
     * requests that have since been superseded.
     */
    private long requestSequence;

    public CameraPreviewSurfaceProvider(
            long generation,
            Executor callbackExecutor,
            Function1<? super Long, Boolean> isGenerationCurrent,
            Function2<? super Size, ? super Long, CameraSurfaceLease> onRequestSurface,
            Function2<? super CameraTextureTransform, ? super Long, Unit> onTransformationInfo,
            Function1<? super Long, Unit> onSurfaceUnavailable) {
        this.generation = generation;
        // Every callback is required, and a null one fails at construction.
        this.callbackExecutor = Objects.requireNonNull(callbackExecutor);
        this.isGenerationCurrent = Objects.requireNonNull(isGenerationCurrent);
        this.onRequestSurface = Objects.requireNonNull(onRequestSurface);
        this.onTransformationInfo = Objects.requireNonNull(onTransformationInfo);
        this.onSurfaceUnavailable = Objects.requireNonNull(onSurfaceUnavailable);
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        Objects.requireNonNull(request);

        // Captured by the lambdas below: for example, a second request sets this to 2, so the
        // first request's listener, which holds 1, drops its updates.
        long currentRequestSequence = ++requestSequence;
        // 监听相机侧坐标变换信息，把旋转角和裁剪区域转发给 onTransformationInfo。
        request.setTransformationInfoListener(
                callbackExecutor, transformationInfo -> {
                    if (currentRequestSequence != requestSequence
                            || !(Boolean) isGenerationCurrent.invoke(generation)) {
                        return;
                    }

                    // The crop rect is copied, so later changes to the CameraX object do not reach
                    // the transform.
                    onTransformationInfo.invoke(
                            new CameraTextureTransform(
                                    transformationInfo.getRotationDegrees(),
                                    new Rect(transformationInfo.getCropRect())),
                            generation);
                }
        );
        // Checked after the listener is registered but before leasing, so a stale session never
        // asks for a surface.
        if (!(Boolean) isGenerationCurrent.invoke(generation)) {
            request.willNotProvideSurface();
            return;
        }

        Size resolution = request.getResolution();
        Objects.requireNonNull(resolution);
        // A null return is taken to mean no surface is available for this resolution.
        CameraSurfaceLease lease = (CameraSurfaceLease) onRequestSurface.invoke(resolution, generation);
        if (lease == null) {
            request.willNotProvideSurface();

            // The failure is reported only while this is still the newest request of a live
            // session, so a superseded request raises no signal.
            if (currentRequestSequence == requestSequence
                    && (Boolean) isGenerationCurrent.invoke(generation)) {
                onSurfaceUnavailable.invoke(generation);
            }
            return;
        }

        // The generation may end during leasing; in that case the lease is given back at once
        // instead of going to the camera.
        if (!(Boolean) isGenerationCurrent.invoke(generation)) {
            lease.release();
            request.willNotProvideSurface();
            return;
        }

        // 相机用完 Surface 后释放租约。
        request.provideSurface(
                lease.getSurface(), callbackExecutor, result -> {
                    // Runs for any result code, and release ignores repeat calls.
                    lease.release();
                }
        );
    }
}
