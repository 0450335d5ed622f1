/*
 * Holds the arguments for one of two deferred calls as an a_2: the first constructor sets kind 0
 * to report an error through AgoraRtcEventEmitter.errorTask, and the second sets kind 1 to run
 * RecordingCoordinator.runTask.
 */
package com.evdedex.rtc;

import com.evvemex.beauty.texture.output.RecordingCoordinator;

import io.flutter.plugin.common.EventChannel;

import java.util.List;

import ri.a_2;
import ri.l_2;

public final class RecordingTask
        implements a_2 {
    public final int kind;
    public final int code;
    public final String text;
    /**
     * first, second and third hold different types for each kind; invoke casts them back, so they
     * must match the constructor that set kind.
     */
    public final Object first;
    public final Object second;
    public final Object third;


    public RecordingTask(AgoraRtcEventEmitter agoraRtcEventEmitter, int code, EventChannel.EventSink eventSink, String text, String extra) {
        this.kind = 0;
        this.first = agoraRtcEventEmitter;
        this.code = code;
        this.second = eventSink;
        this.text = text;
        this.third = extra;
    }

    public RecordingTask(int code, String text, List list, l_2 callback, RecordingCoordinator recordingCoordinator) {
        this.kind = 1;
        this.code = code;
        this.text = text;
        this.first = list;
        this.second = callback;
        this.third = recordingCoordinator;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                AgoraRtcEventEmitter agoraRtcEventEmitter = (AgoraRtcEventEmitter) this.first;
                String text = this.text;
                String extra = (String) this.third;
                return AgoraRtcEventEmitter.errorTask(agoraRtcEventEmitter, this.code, (EventChannel.EventSink) this.second, text, extra);
            default:
                // Any kind other than 0 lands here; only the two constructors set kind, so it is 1
                // on this branch.
                return RecordingCoordinator.runTask(this.code, this.text, (List) this.first, (l_2) this.second, (RecordingCoordinator) this.third);
        }
    }
}
