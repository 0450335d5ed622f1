/*
 * Single-argument consumer whose fixed mode picks one of five unrelated actions on the payload
 * given at construction. It can release a surface lease, store a Uri, close an encoder session's
 * surface, submit an item to a sink, or post rotation updates to registered targets.
 */
package com.evvemex.beauty.texture.camera;

import android.net.Uri;

import camerainfo.CameraDescriptor;

import consumer.ValueConsumer;

import encoder.Encoder;

import java.util.Map;
import java.util.Set;

import listener.RotationTarget;

import logging.LogChecker;

import media.UriHolder;

import model.Payload;

import preview.SurfaceResult;
import preview.SurfaceResultImpl;
import preview.SurfaceTransformInfo;
import preview.SurfaceTransformInfoImpl;

import session.EncoderSession;

import sink.DefaultPayloadSink;

import tasks.RotationUpdate;

import threading.ThreadUtils;

import util.Rotations;

public final class DispatchConsumer implements ValueConsumer {
    public final int mode;
    public final Object payload;

    public DispatchConsumer(Object cornerOwner, int mode) {
        this.mode = mode;
        this.payload = cornerOwner;
    }

    @Override
    public final void accept(Object result) {
        // The payload's type must match the mode, and any mismatch throws ClassCastException.
        switch (this.mode) {
            case 0:
                ((CameraSurfaceLease) this.payload).release();
                return;
            case 1:
                Uri uri = (Uri) result;
                ((UriHolder) this.payload).uri = uri;
                return;
            case 2:
                SurfaceResult surfaceResult = (SurfaceResult) result;
                EncoderSession session = (EncoderSession) this.payload;
                LogChecker.log("VideoEncoderSession", "Surface can be closed: " + ((SurfaceResultImpl) surfaceResult).surface);
                // The session's surface reference is cleared before the completer receives the
                // encoder and the closed hook runs.
                session.surface = null;
                ((androidx.concurrent.futures.k_2) session.completer).b((Encoder) session.encoder);
                session.onSurfaceClosed();
                return;
            case 3:
                Payload item = (Payload) result;
                ((DefaultPayloadSink) this.payload).submit(item);
                return;
            // Any other mode treats the payload as a map from camera descriptors to rotation
            // targets.
            default:
                Map map = (Map) this.payload;
                SurfaceTransformInfo transformInfo = (SurfaceTransformInfo) result;
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    // Example: a reported 270 with an offset of 90 gives 180, and a reversed
                    // camera turns that into -180 before Rotations.normalize.
                    int rotation = ((SurfaceTransformInfoImpl) transformInfo).rotationDegrees - ((CameraDescriptor) entry.getKey()).getRotationOffset();
                    if (((CameraDescriptor) entry.getKey()).isReversed()) rotation = -rotation;
                    int adjusted = Rotations.normalize(rotation);
                    RotationTarget value = (RotationTarget) entry.getValue();
                    // One update is posted through ThreadUtils for each entry, instead of being
                    // applied on the calling thread.
                    ThreadUtils.post(new RotationUpdate(value, adjusted, -1));
                }
                return;
        }
    }
}
