/*
 * Turns a one-argument callback into a call on a specific owner. Kinds 0 to 4 cast owner to one of
 * five camera listener classes and the argument to ResultCompat, then pass both to that class's
 * static routine, whose result invoke() returns. Any other kind treats owner as an l_2 and the
 * argument as a p_2 and hands them to ResultCompat.Companion.a.
 */
package io.flutter.plugins.camerax;

import di.p_2;

import ri.l_2;

public final class ResultCallbackDispatcher implements l_2 {
    public final int kind;
    public final Object owner;

    public ResultCallbackDispatcher(Object owner, int kind) {
        this.kind = kind;

        this.owner = owner;
    }

    @Override
    public final Object invoke(Object argument) {
        // Owner and kind must agree. For example, an owner of type DeviceOrientationManager$2
        // needs kind 1; any other kind makes a cast throw ClassCastException when invoke() runs.
        switch (kind) {
            case 0: return AnalyzerProxyApi$AnalyzerImpl$1.a((AnalyzerProxyApi$AnalyzerImpl$1) owner, (ResultCompat) argument);
            case 1: return DeviceOrientationManager$2.a((DeviceOrientationManager$2) owner, (ResultCompat) argument);
            case 2: return ObserverProxyApi$ObserverImpl$1.a((ObserverProxyApi$ObserverImpl$1) owner, (ResultCompat) argument);
            case 3: return SystemServicesManagerProxyApi$SystemServicesManagerImpl$1.a((SystemServicesManagerProxyApi$SystemServicesManagerImpl$1) owner, (ResultCompat) argument);
            case 4: return VideoRecordEventListenerProxyApi$VideoRecordEventListenerImpl$1.a((VideoRecordEventListenerProxyApi$VideoRecordEventListenerImpl$1) owner, (ResultCompat) argument);
            default: return ((ResultCompat.Companion) null).a((l_2) owner, (p_2) argument);
        }
    }
}
