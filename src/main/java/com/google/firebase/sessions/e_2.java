/*
 * Defers one of two static ProcessDataManagerImpl calls on the stored instance until invoke: id 0
 * calls b, and every other id calls a.
 */
package com.google.firebase.sessions;

import ri.a_2;

public final class e_2 implements a_2 {
    public final int a;
    public final ProcessDataManagerImpl b;

    public e_2(ProcessDataManagerImpl processDataManagerImpl, int i) {
        this.a = i;
        this.b = processDataManagerImpl;
    }

    @Override // ri.a_2
    public final Object invoke() {
        switch (this.a) {
            case 0:
                return ProcessDataManagerImpl.b(this.b);
            default:
                return ProcessDataManagerImpl.a(this.b);
        }
    }
}
