package com.faceunity.core.entity;

// Stand-in for the FaceUnity SDK (not served by any registry): bundle reference by asset path.
public class FUBundleData {
    public FUBundleData(String path) {
    }
}
