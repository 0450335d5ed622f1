/*
 * Packages a deferred write as an a_2 whose invoke picks by kind: kind 0 forwards a metric to
 * AgoraRtcEventEmitter.metricTask, kind 1 writes an encoded sample through a HandleMuxerSink's
 * SampleMuxer, and any other kind writes straight to a PlatformMuxerSink's MediaMuxer. The target,
 * first and second fields are untyped and each branch casts them, so their runtime types must
 * match kind. The write branches return f0_2.a on success.
 */
package com.evdedex.rtc;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import di.f0_2;

import io.flutter.plugin.common.EventChannel;

import java.nio.ByteBuffer;
import java.util.Map;

import media.MediaUtil;

import muxing.MuxerException;
import muxing.MuxerHandle;
import muxing.SampleInfo;
import muxing.SampleMuxer;

import recording.HandleMuxerSink;
import recording.PlatformMuxerSink;

import ri.a_2;

import support.Checks;

public final class MediaWriteTask implements a_2 {
    public final int kind;
    public final Object target;
    /**
     * The muxer track index for the write branches, and the int passed to metricTask for kind 0.
     */
    public final int index;
    public final Object first;
    public final Object second;

    public MediaWriteTask(Object target, int index, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        f0_2 done = f0_2.a;
        switch (this.kind) {
            case 0:
                AgoraRtcEventEmitter agoraRtcEventEmitter = (AgoraRtcEventEmitter) this.target;
                return AgoraRtcEventEmitter.metricTask(agoraRtcEventEmitter, this.index, (EventChannel.EventSink) this.first, (Map) this.second);
            case 1: {
                HandleMuxerSink sink = (HandleMuxerSink) this.target;
                ByteBuffer byteBuffer = (ByteBuffer) this.first;
                MediaCodec.BufferInfo information = (MediaCodec.BufferInfo) this.second;
                MuxerHandle handle = sink.handle;
                Checks.check(handle.state);
                try {
                    // lets the catch below compile even where the write declares no checked exception
                    if (false) {
                        throw (MuxerException) null;
                    }
                    SampleMuxer muxer = handle.muxer;
                    long presentationTimeUs = information.presentationTimeUs;
                    int size = information.size;
                    int flags = information.flags;
                    String mediaInfo = MediaUtil.INFO;
                    // Keeps only the key-frame bit (1) and end-of-stream bit (4) of the MediaCodec
                    // flags and drops every other bit: flags 5 gives 5, flags 4 gives 4, flags 2
                    // gives 0.
                    int sampleFlags = 1;
                    if ((flags & 1) != 1) {
                        sampleFlags = 0;
                    }
                    int mappedFlags = (flags & 4) == 4 ? sampleFlags | 4 : sampleFlags;
                    muxer.writeSampleData(this.index, byteBuffer, new SampleInfo(size, mappedFlags, presentationTimeUs));
                } catch (MuxerException e) {
                    okhttp3.a_2.m(e);
                    done = null;
                }
                return done;
            }
            default: {
                PlatformMuxerSink sink = (PlatformMuxerSink) this.target;
                ByteBuffer outputBuffer = (ByteBuffer) this.first;
                MediaCodec.BufferInfo information = (MediaCodec.BufferInfo) this.second;
                MediaMuxer muxer = sink.muxer;
                // BufferInfo goes through unchanged, and no exception is caught here, so any
                // MediaMuxer failure reaches the caller of invoke.
                muxer.writeSampleData(this.index, outputBuffer, information);
                return done;
            }
        }
    }
}
