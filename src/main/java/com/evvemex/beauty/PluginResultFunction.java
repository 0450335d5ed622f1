/*
 * Implements a one-argument callback around another callback. The selector picks between
 * registering through FaceBeautyPlugin.registerEgl and wrapping a Boolean in p_2.
 */
package com.evvemex.beauty;

import di.f0_2;
import di.p_2;

import ri.l_2;

public final class PluginResultFunction implements l_2 {
    public final int selector;
    public final l_2 callback;

    public PluginResultFunction(int selector, l_2 callback) {
        this.selector = selector;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.selector) {
            case 0:
                return FaceBeautyPlugin.registerEgl(this.callback, (p_2) obj);
            default:
                // Unboxing throws on a null argument. The wrapped flag goes to the inner callback,
                // and f0_2.a is returned no matter what that callback returns.
                boolean flag = ((Boolean) obj).booleanValue();
                this.callback.invoke(new p_2(flag));
                return f0_2.a;
        }
    }
}
