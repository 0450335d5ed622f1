package com.faceunity.core.faceunity;

import com.faceunity.core.enumeration.FUAITypeEnum;

import java.util.EnumSet;

// Stand-in for the FaceUnity SDK (not served by any registry): AI kit. No face tracker runs here, so the tracked face count is 0.
public final class FUAIKit {
    private static final FUAIKit INSTANCE = new FUAIKit();
    private final EnumSet<FUAITypeEnum> loaded = EnumSet.noneOf(FUAITypeEnum.class);

    public static FUAIKit getInstance() {
        return INSTANCE;
    }

    public synchronized void setMaxFaces(int maxFaces) {
    }

    public int isTracking() {
        return 0;
    }

    public synchronized void loadAIProcessor(String path, FUAITypeEnum type) {
        // Loads only from a registered SDK; registration never succeeds in this build.
    }

    public synchronized boolean isAIProcessorLoaded(FUAITypeEnum type) {
        return loaded.contains(type);
    }
}
