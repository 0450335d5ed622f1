/*
 * Returns one of three values on invoke, chosen by the id: ids 0 and 1 pass the stored argument as
 * a Context to module factories, and any other id passes it as a UuidGenerator.
 */
package com.google.firebase.sessions;

import android.content.Context;

import ri.a_2;

public final class c_2 implements a_2 {
    public final int a;
    /**
     * Must match the type the id casts to, or invoke throws ClassCastException.
     */
    public final Object b;

    public c_2(Object argument, int id) {
        this.a = id;
        this.b = argument;
    }

    @Override // ri.a_2
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return FirebaseSessionsComponent.MainModule.Companion.a((Context) this.b);
            case 1:
                return FirebaseSessionsComponent.MainModule.Companion.b((Context) this.b);
            default:
                return ProcessDataManagerImpl.c((UuidGenerator) this.b);
        }
    }
}
