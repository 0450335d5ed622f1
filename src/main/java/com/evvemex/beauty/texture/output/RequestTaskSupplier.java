/*
 * Wraps a recording request and a text into an a_2 whose invoke either completes the request with
 * that text (selector 0) or fails it with that text (any other selector).
 */
package com.evvemex.beauty.texture.output;

import ri.a_2;

/**
 * 按 selector 以文本调用录制请求操作。
 */
public final class RequestTaskSupplier implements a_2 {

    public final RecordingCoordinator.RecordingRequest request;

    public final String text;

    public final int selector;

    public RequestTaskSupplier(RecordingCoordinator.RecordingRequest request, String text, int selector) {
        this.request = request;
        this.text = text;
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch (selector) {
            case 0:
                {
                    // The coordinator method's return value is passed straight back from invoke.
                    return RecordingCoordinator.completeRequest(request, text);
                }
            default:
                {
                    return RecordingCoordinator.failRequest(request, text);
                }
        }
    }
}
