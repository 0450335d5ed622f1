package com.evvemex.beauty;

/**
 * The FaceUnity licence (auth pack) bytes handed to FURenderManager.registerFURender. This build
 * holds no licence, so registration is refused and face detection reports UNAVAILABLE.
 */
public final class authpack {
    private authpack() {
    }

    public static byte[] A() {
        return new byte[0];
    }
}
