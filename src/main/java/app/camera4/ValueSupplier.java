/*
 * Computes the two values CameraGraphHolder wraps lazily. Kind 0 returns the graph from
 * graphProvider. Any other kind builds a map from each session entry's i1 value to a z1_2 made
 * from the matching graph stream's a field.
 */
package app.camera4;

import a0.m0_2;
import a0.n0_2;
import a0.z1_2;

import e0.h0_2;

import ei.l0_2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import n0.i1;

public final class ValueSupplier implements ri.a_2 {

    public final int kind;

    public final CameraGraphHolder holder;

    public ValueSupplier(CameraGraphHolder holder, int kind) {
        super();

        this.kind = kind;

        this.holder = holder;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                return (e0.b_2) holder.graphProvider.get();
            }
            default: {
                Map states = new LinkedHashMap<>();
                CameraGraphHolder owner = this.holder;
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) owner.sessionProvider.get()).entrySet()) {
                    m0_2 key = (m0_2) entry.getKey();
                    i1 value = (i1) entry.getValue();
                    h0_2 streams = owner.getGraph().c;
                    n0_2 stream = (n0_2) streams.b.get(key);
                    // Session keys with no stream in the graph's stream table are left out. The
                    // LinkedHashMap keeps session order until l0_2.i takes it.
                    if (stream != null) {
                        states.put(value, new z1_2(stream.a));
                    }
                }
                return l0_2.i(states);
            }
        }
    }
}
