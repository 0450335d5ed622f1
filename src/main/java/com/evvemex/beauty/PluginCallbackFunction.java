/*
 * Implements a one-argument callback that binds a plugin, a Flutter plugin binding and another
 * callback. The selector chooses which of two static FaceBeautyPlugin methods receives them
 * together with the p_2 argument.
 */
package com.evvemex.beauty;

import di.p_2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import ri.l_2;

public final class PluginCallbackFunction implements l_2 {
    public final int selector;
    public final FaceBeautyPlugin plugin;
    public final FlutterPlugin.FlutterPluginBinding binding;
    public final l_2 callback;

    public PluginCallbackFunction(FaceBeautyPlugin faceBeautyPlugin, FlutterPlugin.FlutterPluginBinding binding, l_2 callback, int selector) {
        this.selector = selector;
        this.plugin = faceBeautyPlugin;
        this.binding = binding;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object obj) {
        // Selector 0 calls handleResultForBinding. Every other value calls
        // forwardResultForBinding, and either result is returned.
        switch (this.selector) {
            case 0:
                return FaceBeautyPlugin.handleResultForBinding(this.plugin, this.binding, this.callback, (p_2) obj);
            default:
                return FaceBeautyPlugin.forwardResultForBinding(this.plugin, this.binding, this.callback, (p_2) obj);
        }
    }
}
