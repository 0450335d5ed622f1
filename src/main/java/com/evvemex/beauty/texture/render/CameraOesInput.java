/*
 * Bridges camera frames into an OpenGL external texture. create makes an OES texture, a
 * SurfaceTexture on it and a Surface for the producer, and registers a frame listener on the given
 * Handler. The listener marks a frame pending and posts one render task, which calls
 * onFrameAvailable. updateTexImage then latches the pending frame and calls back when a frame's
 * timestamp differs from the one recorded at the last owner-token change. create and release issue
 * GLES20 calls, so they need a current GL context on the calling thread.
 */
package com.evvemex.beauty.texture.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CameraOesInput {
    private final long generation;
    private final Function1<? super CameraOesInput, Unit> onFrameAvailable;
    /**
     * Set by create and cleared by release, which uses it to cancel a posted render task.
     */
    private Handler callbackHandler;
    private SurfaceTexture surfaceTexture;
    private Surface cameraSurface;
    private int oesTextureId;
    private int inputWidth;
    private int inputHeight;
    /**
     * Set by the frame listener and cleared by updateTexImage or release; a frame waits here until
     * it is latched.
     */
    private boolean frameAvailable;
    /**
     * True while renderRunnable is posted and has not yet run, so a burst of frames queues only
     * one render.
     */
    private boolean renderScheduled;
    private boolean released;
    /**
     * Owner token compared on each update; a change resets fenceTimestamp.
     */
    private long ownedInterruption;
    /**
     * Timestamp of the frame latched when the owner token last changed; null until such a change
     * records one.
     */
    private Long fenceTimestamp;
    /**
     * Kept as one instance so removeCallbacks in release cancels exactly the posted task.
     */
    private final Runnable renderRunnable = () -> runRenderFrame(this);

    public final Surface getSurface() {
        return this.cameraSurface;
    }

    public final int getWidth() {
        return this.inputWidth;
    }

    public final int getHeight() {
        return this.inputHeight;
    }

    public CameraOesInput(long generation, long ownedInterruption, Function1<? super CameraOesInput, Unit> onFrameAvailable) {
        this.generation = generation;
        this.onFrameAvailable = onFrameAvailable;
        this.ownedInterruption = ownedInterruption;
    }

    // Entry point used by the posted render task.
    public static void runRenderFrame(CameraOesInput input) {
        renderFrame(input);
    }

    private static final void renderFrame(CameraOesInput input) {
        // Cleared before the callback so a frame arriving during it can post a fresh task.
        input.renderScheduled = false;
        if (!input.released && input.frameAvailable) {
            input.onFrameAvailable.invoke(input);
        }
    }

    public final long getGeneration() {
        return this.generation;
    }

    /**
     * Returns Failed when released, never created, or when the update throws; NoFrame when no
     * frame is pending; otherwise it latches the frame into the OES texture and returns Updated.
     */
    public final CameraOesUpdateResult updateTexImage(long ownedInterruption, Function1<? super Long, Unit> callback) {
        if (this.released) {
            return CameraOesUpdateResult.Failed;
        } else {
            SurfaceTexture texture = this.surfaceTexture;
            if (texture == null) {
                return CameraOesUpdateResult.Failed;
            } else if (!this.frameAvailable) {
                return CameraOesUpdateResult.NoFrame;
            } else {
                // Cleared before updating so a failed update still consumes the pending frame.
                this.frameAvailable = false;

                long timestamp;
                try {
                    texture.updateTexImage();
                    timestamp = texture.getTimestamp();
                } catch (RuntimeException e) {
                    return CameraOesUpdateResult.Failed;
                }

                // A new owner records the fence timestamp; a later frame with another timestamp is reported.
                if (ownedInterruption != this.ownedInterruption) {
                    this.ownedInterruption = ownedInterruption;
                    this.fenceTimestamp = timestamp;
                } else {
                    Long fence = this.fenceTimestamp;
                    // Example: the owner token changes from 7 to 8 on a frame at timestamp 100,
                    // which records 100 with no callback. The next update under 8 at timestamp 133
                    // calls back with 8. With no fence yet, any frame calls back.
                    if (fence == null || timestamp != fence) {
                        callback.invoke(this.ownedInterruption);
                    }
                }

                return CameraOesUpdateResult.Updated;
            }
        }
    }

    public final Surface create(int width, int height, Handler handler) {
        if (this.cameraSurface != null) {
            Log.e("CameraOesInput", "CameraOesInput resources are request-owned and cannot be reused");
            return null;
        } else {
            this.callbackHandler = handler;
            // Zero or negative sizes become 1, so the buffer is never empty.
            this.inputWidth = Math.max(width, 1);
            this.inputHeight = Math.max(height, 1);
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.oesTextureId = textures[0];
            // glGenTextures leaves 0 on failure; by then the handler and sizes are already stored,
            // but no SurfaceTexture or Surface exists.
            if (this.oesTextureId == 0) {
                return null;
            } else {
                // 36197 is GL_TEXTURE_EXTERNAL_OES: linear filtering, clamp-to-edge wrapping.
                GLES20.glBindTexture(36197, this.oesTextureId);
                GLES20.glTexParameteri(36197, 10241, 9729);
                GLES20.glTexParameteri(36197, 10240, 9729);
                GLES20.glTexParameteri(36197, 10242, 33071);
                GLES20.glTexParameteri(36197, 10243, 33071);
                SurfaceTexture texture = new SurfaceTexture(this.oesTextureId);
                texture.setDefaultBufferSize(this.inputWidth, this.inputHeight);
                // Runs on the given handler's thread; only the first frame after each render posts
                // renderRunnable.
                texture.setOnFrameAvailableListener(
                                (text) -> {
                                    if (!this.released) {
                                        this.frameAvailable = true;
                                        if (!this.renderScheduled) {
                                            this.renderScheduled = true;
                                            handler.post(this.renderRunnable);
                                        }
                                    }
                                },
                                handler);
                this.surfaceTexture = texture;
                Surface surface = new Surface(texture);
                this.cameraSurface = surface;
                return surface;
            }
        }
    }

    public final void release() {
        if (!this.released) {
            this.released = true;
            Handler handler = this.callbackHandler;
            if (handler != null) {
                handler.removeCallbacks(this.renderRunnable);
            }

            this.callbackHandler = null;
            this.renderScheduled = false;
            SurfaceTexture texture = this.surfaceTexture;
            if (texture != null) {
                // The listener is detached first so no frame callback can arrive while the Surface
                // and SurfaceTexture are being released.
                texture.setOnFrameAvailableListener(null);
            }

            Surface surface = this.cameraSurface;
            if (surface != null) {
                surface.release();
            }

            this.cameraSurface = null;
            texture = this.surfaceTexture;
            if (texture != null) {
                texture.release();
            }

            this.surfaceTexture = null;
            int id = this.oesTextureId;
            // Both branches give 0, so the texture id and both sizes end at 0 whether or not a
            // texture existed.
            int resetValue;
            if (id != 0) {
                int[] ids = new int[]{id};
                GLES20.glDeleteTextures(1, ids, 0);
                resetValue = 0;
            } else {
                resetValue = 0;
            }

            this.oesTextureId = resetValue;
            this.inputWidth = resetValue;
            this.inputHeight = resetValue;
            this.frameAvailable = false;
        }
    }

    public final int getTextureId() {
        return this.oesTextureId;
    }
}
