/*
 * Creates the twelve providers for one use-case camera graph. Each is a dd.r_2 given the same
 * session holder, component holder and this object, plus an index from 0 to 11 used exactly once,
 * and is then passed through qh.b_2.a. The index is the only argument that differs between them.
 */
package app.camera4;

import dd.r_2;

public final class CameraGraphProviders {

    public final qh.c_2 cameraConfigProvider;
    public final qh.c_2 sessionConfigProvider;
    public final qh.c_2 sessionProvider;
    public final qh.c_2 captureProvider;
    public final qh.c_2 cameraStateProvider;
    public final qh.c_2 graphProvider;
    public final qh.c_2 graphStateProvider;
    public final qh.c_2 outputProvider;
    public final qh.c_2 processorProvider;
    public final qh.c_2 resultProvider;
    public final qh.c_2 streamProvider;
    public final qh.c_2 surfaceProvider;

    public final UseCaseCameraConfig useCaseConfig;

    public CameraGraphProviders(SessionHolder sessionHolder, w.b_2 componentHolder, UseCaseCameraConfig useCaseConfig) {
        super();

        // useCaseConfig is assigned first, so it is already set on this before any provider is
        // handed this.
        this.useCaseConfig = useCaseConfig;

        // Fields are created out of index order, and the pairing of field to index exists only in
        // these lines. Swapping two numbers swaps what the two fields are built from.
        cameraConfigProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 1));
        sessionProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 2));
        graphProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 7));
        cameraStateProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 8));
        processorProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 6));
        surfaceProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 9));
        outputProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 5));
        captureProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 11));
        sessionConfigProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 10));
        streamProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 4));
        resultProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 3));
        graphStateProvider = qh.b_2.a(new r_2(sessionHolder, componentHolder, this, 0));
    }
}
