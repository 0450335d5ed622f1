/*
 * Reads owner.c as a k0_2 and returns its b() result, passing both through e0_2.a. self refers
 * back to this instance.
 */
package app.camera4;

import a0.k0_2;

import ge.e0_2;

public final class SessionHolder {

    public final SessionHolder self = this;

    public final c0.a_2 owner;

    public SessionHolder(c0.a_2 source) {
        this.owner = source;
    }

    public final f0.b_2 getConfig() {
        k0_2 value = (k0_2) owner.c;
        e0_2.a(value);
        f0.b_2 backend = value.b();
        e0_2.a(backend);
        return backend;
    }
}
