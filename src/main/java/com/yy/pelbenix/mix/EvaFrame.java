/*
 * Mutable frame description for one source: int fields z and mt, a source id string, and two
 * PointRect rectangles, frame and mFrame, filled from FrameData. @Keep stops code shrinkers from
 * removing or renaming it.
 */
package com.yy.pelbenix.mix;

import androidx.annotation.Keep;

import com.yy.pelbenix.util.PointRect;

import evamodel.FrameData;

@Keep
public final class EvaFrame {
    private PointRect frame;
    private PointRect mFrame;
    private int mt;
    private String srcId;
    private int z;

    public EvaFrame(int z, FrameData frameData) {
        frameData.getClass();
        // srcId is set to an empty string first and then replaced by the string form of
        // FrameData.srcId from String.valueOf.
        this.srcId = "";
        this.srcId = String.valueOf(frameData.srcId);
        this.z = z;
        this.frame = frameData.frame;
        this.mFrame = frameData.mFrame;
    }

    public final PointRect getFrame() {
        return this.frame;
    }

    public final PointRect getMFrame() {
        return this.mFrame;
    }

    /**
     * The constructor never sets mt, so it stays 0 until setMt is called.
     */
    public final int getMt() {
        return this.mt;
    }

    public final String getSrcId() {
        return this.srcId;
    }

    public final int getZ() {
        return this.z;
    }

    /**
     * The object-field setters reject null through getClass(), while the int setters accept any
     * value.
     */
    public final void setFrame(PointRect pointRect) {
        pointRect.getClass();
        this.frame = pointRect;
    }

    public final void setMFrame(PointRect pointRect) {
        pointRect.getClass();
        this.mFrame = pointRect;
    }

    public final void setMt(int mt) {
        this.mt = mt;
    }

    public final void setSrcId(String srcId) {
        srcId.getClass();
        this.srcId = srcId;
    }

    public final void setZ(int z) {
        this.z = z;
    }
}
