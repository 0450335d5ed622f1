package com.faceunity.core.entity;

// Stand-in for the FaceUnity SDK (not served by any registry): bundle reference by asset path.
public class FUBundleData {
    private final String path;

    public FUBundleData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
