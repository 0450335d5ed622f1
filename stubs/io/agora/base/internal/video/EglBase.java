// Stand-in for the Agora base SDK (io.agora.base.internal.video.EglBase): the shared EGL context type.
package io.agora.base.internal.video;

public interface EglBase {
    interface Context {
    }
}
